/*
 * Shows a blocking tip screen for real-name, play-time and payment limits and decides what its two
 * controls do. onCreate styles the views from XYTheme, reads usertype, spec_limit, accum_limit and
 * unsmz_limit_login from the starting Intent, then calls showContentByUserType, which fills the
 * texts and button label and ends by calling bindClickListeners, so content and click handling are
 * both keyed on the same usertype. State is shared with the rest of the SDK through static fields
 * in StringUtils such as isOpenisclick, isPayAction, isLogined, payActivity and gameActivity.
 * Leaving goes through XYLoginCenter (real-name, logout or login completion), often followed by an
 * "activity_control" broadcast, and the back key does not close the screen.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.LinkTextHelper;

/**
 * 防沉迷相关
 */
public class XYAntiAddictionActivity extends BaseControlActivity {

    /**
     * Close icon. It is made visible in onCreate and hidden again for usertype 8, so in that case
     * the button is the way out.
     */
    private ImageView iv_close;
    private Button bt_realname;
    private TextView tv_title, tv_realname, tv_explain;
    private LinearLayout ll_tile_realname, ll_realname, lly_realname_bg_shape;
    /**
     * Chooses both the message and the click behaviour. The button handles 1, 3 to 8 and 999, and
     * the close icon handles the same set without 8; any other value, including the default 0,
     * leaves the layout text untouched and makes both clicks do nothing.
     */
    private int usertype;
    /**
     * Read only for usertype 3 to 6. In 3 to 5 a value of 1 in either limit picks a message, while
     * in 6 specLimit and accumLimit must be an equal pair from 1 to 5.
     */
    private int specLimit;
    private int accumLimit;
    /**
     * Consulted only by the close icon for usertype 1, where the value 2 turns closing into the
     * switch-account prompt.
     */
    private int unsmzLimitLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by name through ResourceHelper rather than
        // through R constants, so these names must match the resource files the SDK ships.
        setContentView(ResourceHelper.getResourceId(this, "layout", "dialog_antiaddiction"));
        tv_title = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_title"));
        iv_close = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_close"));
        // Forced visible here whatever the layout says; showContentByUserType hides it again for
        // usertype 8, which runs later in onCreate.
        iv_close.setVisibility(View.VISIBLE);
        tv_realname = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_realname"));
        tv_explain = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_explain"));
        bt_realname = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_bt_realname"));
        ll_tile_realname = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_ll_tile_realname"));
        lly_realname_bg_shape = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_realname_bg_shape"));
        ll_realname = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_realname"));

        ll_tile_realname.setVisibility(View.VISIBLE);
        // The outer frame gets the big-dialog image at the theme's big-dialog size.
        ViewStyleUtils.setViewSizeAndBackground(this, lly_realname_bg_shape, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        iv_close.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_new_cloes.png"));
        // The content panel is drawn below the title bar, so its height is UIHeight minus
        // titleHeight; for example a UIHeight of 300 and a titleHeight of 40 give a panel 260
        // high.
        ll_realname.setBackground(ViewStyleUtils.createViewDrawable(this, ll_realname, XYTheme.UIWidth, XYTheme.UIHeight - XYTheme.titleHeight,
                XYTheme.backgroundColor,0,0,XYTheme.UIRadius,XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(bt_realname, XYTheme.buttonSize, XYTheme.buttonColor);
        // A packaged button image is preferred when the asset exists; otherwise a plain drawable
        // in mainColor with buttonRadius corners is built at the same button size.
        if (ChannelConfig2.findAsset(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setViewSizeAndBackground(this, bt_realname, XYTheme.buttonWidth,
                    XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            bt_realname.setBackground(ViewStyleUtils.createViewDrawable(this, bt_realname,
                    XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));

        }
        ViewStyleUtils.setTextStyle(tv_realname, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(tv_explain, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(tv_title, XYTheme.loginTipSize, XYTheme.primaryColor);

        // Every extra defaults to 0 when it is absent, and a usertype of 0 matches no case below.
        Intent intent = getIntent();
        usertype = intent.getIntExtra("usertype", 0);
        specLimit = intent.getIntExtra("spec_limit", 0);
        accumLimit = intent.getIntExtra("accum_limit", 0);
        unsmzLimitLogin = intent.getIntExtra("unsmz_limit_login", 0);
        // Reset on every creation, so a value left by an earlier screen is overwritten. Only
        // usertype 7, the payment real-name prompt, sets it true.
        if (usertype == 7) {
            StringUtils.ispayAntiAddiction = true;
        } else {
            StringUtils.ispayAntiAddiction = false;
        }
        // Must run after the extras are stored, because the switch reads usertype, specLimit and
        // accumLimit from the fields.
        showContentByUserType();
        // Publishes this instance through a static field once its content is built, so other SDK
        // code can reach the screen.
        StringUtils.addictionLoginActivity = XYAntiAddictionActivity.this;
    }

    /**
     * 根据用户类型分情况提示相应的信息
     */
        public void showContentByUserType() {
        // The title is the same for every usertype and is set before the switch, so even an
        // unmatched type shows it.
        tv_title.setText("温馨提示");
        // Logs usertype at error level each time the content is built.
        Log.e("======1", usertype + "");
        // Each branch normally fills tv_realname with a rule text linked to the privacy agreement
        // and tv_explain with a prompt whose last four characters link to customer service, then
        // sets the button label.
        switch (usertype) {
            case 1:
                String realname = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname"));
                // The first link range starts at offset 2 and ends 30 characters before the end.
                // The second pair is the fixed 29 and 45 instead of offsets from the end, so
                // editing the xyyou_realname resource moves what those ranges cover.
                LinkTextHelper.setLinkText(this, tv_realname, realname, true, XYTheme.highlightColor, 2,
                        realname.length() - 30, 0, true, 29, 45, new View.OnClickListener() {
                            @Override
                            public void onClick(View widget) {
                                // 点击隐私协议跳转
                                startActivity(new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)
                                        .putExtra("code", "2"));
                            }
                        });
                String realnamePrompt = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname_prompt"));

                // Length minus 4 up to length selects the last four characters. The literal in
                // case 8 shows the same span: its 28-character text is linked from 24 to 28.
                LinkTextHelper.setLinkText(this, tv_explain, realnamePrompt, true, XYTheme.highlightColor, realnamePrompt.length() - 4,
                        realnamePrompt.length(), 0, false, 0, 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View widget) {
                                startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                            }
                        });
                bt_realname.setText("立即实名");
                // Set in each branch that leaves the button active.
                StringUtils.isOpenisclick = true;
                break;
            case 3:
            case 4:
            case 5:
                // specLimit is tested first, so when both limits are 1 only the spec_limit text is
                // shown.
                if (specLimit == 1) {
                    String realnameOne = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realnameone"));
                    LinkTextHelper.setLinkText(this, tv_realname, realnameOne, true, XYTheme.highlightColor, 2,
                            realnameOne.length() - 27, 0, true, realnameOne.length() - 25, realnameOne.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    // 点击隐私协议跳转
                                    startActivity(new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)
                                            .putExtra("code", "2"));
                                }
                            });
                    String realnamePromptOne = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname_promptone"));

                    LinkTextHelper.setLinkText(this, tv_explain, realnamePromptOne, true, XYTheme.highlightColor, realnamePromptOne.length() - 4,
                            realnamePromptOne.length(), 0, false, 0, 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                                }
                            });
                } else if (accumLimit == 1) {
                        String realnameFour = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realnamefour"));
                        LinkTextHelper.setLinkText(this, tv_realname, realnameFour, true, XYTheme.highlightColor, 2,
                                realnameFour.length() - 20, 0, true, realnameFour.length() - 19, realnameFour.length(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View widget) {
                                        // 点击隐私协议跳转
                                        startActivity(new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)
                                                .putExtra("code", "2"));
                                    }
                                });
                        String realnamePromptFour = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname_promptfour"));

                        LinkTextHelper.setLinkText(this, tv_explain, realnamePromptFour, true, XYTheme.highlightColor, realnamePromptFour.length() - 4,
                                realnamePromptFour.length(), 0, false, 0, 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View widget) {
                                        startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                                    }
                                });

                }else {
                    StringUtils.isOpenisclick = true;
                    break;
                }
                // Reached only when one of the two limit messages was shown.
                bt_realname.setText("退出登录");
                StringUtils.isOpenisclick = true;
                break;
            case 6:
                // The label and flag are set before the pair checks, so an unmatched pair still
                // shows "知道了" over the layout's own text.
                bt_realname.setText("知道了");
                StringUtils.isOpenisclick = true;
                // The pairs must match exactly. For example, specLimit 2 with accumLimit 3
                // satisfies none of the five tests and no text is set.
                if (specLimit == 1 && accumLimit == 1) {
                    String realnameEight = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realnameeight"));
                    LinkTextHelper.setLinkText(this, tv_realname, realnameEight, true, XYTheme.highlightColor, 2,
                            realnameEight.length() - 10, 0, true, realnameEight.length() - 9, realnameEight.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    // 点击隐私协议跳转
                                    startActivity(new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)
                                            .putExtra("code", "2"));
                                }
                            });
                    String realnamePromptEight = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname_prompteight"));

                    LinkTextHelper.setLinkText(this, tv_explain, realnamePromptEight, true, XYTheme.highlightColor, realnamePromptEight.length() - 4,
                            realnamePromptEight.length(), 0, false, 0, 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                                }
                            });
                } else if (specLimit == 2 && accumLimit == 2) {
                    String realnameFifteen = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realnamefifteen"));
                    // Both spans start 15 characters before the end, so the second range begins
                    // where the first one ends.
                    LinkTextHelper.setLinkText(this, tv_realname, realnameFifteen, true, XYTheme.highlightColor, 2,
                            realnameFifteen.length() - 15, 0, true, realnameFifteen.length() - 15, realnameFifteen.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    // 点击隐私协议跳转
                                    startActivity(new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)
                                            .putExtra("code", "2"));
                                }
                            });
                    String realnamePromptFifteen = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname_promptfifteen"));

                    LinkTextHelper.setLinkText(this, tv_explain, realnamePromptFifteen, true, XYTheme.highlightColor, realnamePromptFifteen.length() - 4,
                            realnamePromptFifteen.length(), 0, false, 0, 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                                }
                            });
                } else if (specLimit == 3 && accumLimit == 3) {
                String realnameSeventeen = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realnameseventeen"));
                LinkTextHelper.setLinkText(this, tv_realname, realnameSeventeen, true, XYTheme.highlightColor, 2,
                        realnameSeventeen.length() - 17, 0, true, realnameSeventeen.length() - 17, realnameSeventeen.length(), new View.OnClickListener() {
                            @Override
                            public void onClick(View widget) {
                                // 点击隐私协议跳转
                                startActivity(new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)
                                        .putExtra("code", "2"));
                            }
                        });
                String realnamePromptSeventeen = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname_promptseventeen"));

                LinkTextHelper.setLinkText(this, tv_explain, realnamePromptSeventeen, true, XYTheme.highlightColor, realnamePromptSeventeen.length() - 4,
                        realnamePromptSeventeen.length(), 0, false, 0, 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View widget) {
                                startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                            }
                        });
            }else if (specLimit == 4 && accumLimit == 4) {
                    String realnamePayFifteen = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realnamepayfifteen"));
                    LinkTextHelper.setLinkText(this, tv_realname, realnamePayFifteen, true, XYTheme.highlightColor, 2,
                            realnamePayFifteen.length() - 16, 0, true, realnamePayFifteen.length() -16, realnamePayFifteen.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    // 点击隐私协议跳转
                                    startActivity(new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)
                                            .putExtra("code", "2"));
                                }
                            });
                    // The prompt is assembled from two resources around
                    // StringUtils.remainingamount at the moment the screen opens.
                    String strfront = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname_promptpayfifteen"));
                    String strend = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname_promptpayfifteenone"));
                    // Because the amount sits in the middle, the customer-service link still
                    // covers the last four characters of strend. For example, a 10-character
                    // strfront, an amount of "50" and a 12-character strend give 24 characters,
                    // linked from 20 to 24.
                    String explainText = strfront + StringUtils.remainingamount + strend;
                    LinkTextHelper.setLinkText(this, tv_explain, explainText, true, XYTheme.highlightColor, explainText.length() - 4,
                            explainText.length(), 0, false, 0, 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                                }
                            });
                }else if (specLimit == 5 && accumLimit == 5) {
                    String realnamePaySeventeen = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realnamepayseventeen"));
                    LinkTextHelper.setLinkText(this, tv_realname, realnamePaySeventeen, true, XYTheme.highlightColor, 2,
                            realnamePaySeventeen.length() - 17, 0, true, realnamePaySeventeen.length() -17, realnamePaySeventeen.length(), new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    // 点击隐私协议跳转
                                    startActivity(new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)
                                            .putExtra("code", "2"));
                                }
                            });
                    String strfront = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname_promptpayseventeen"));
                    String strend = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname_promptpayseventeenone"));
                    // Built the same way as the pay-fifteen prompt, with the amount between the
                    // two seventeen resources.
                    String explainText = strfront + StringUtils.remainingamount + strend;
                    LinkTextHelper.setLinkText(this, tv_explain, explainText, true, XYTheme.highlightColor, explainText.length() - 4,
                            explainText.length(), 0, false, 0, 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View widget) {
                                    startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                                }
                            });
                }

                // With no matching pair the case still ends here, so the "知道了" button closes the
                // screen and any pay screen.
                break;
            case 7:
                // Same shape as case 1 with the xyyou_realnamethree texts. Its button starts
                // real-name like case 1, but its close icon resumes or ends the pay flow instead.
                String realnameThree = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realnamethree"));
                LinkTextHelper.setLinkText(this, tv_realname, realnameThree, true, XYTheme.highlightColor, 2,
                        realnameThree.length() - 12, 0, true, realnameThree.length() - 11, realnameThree.length(), new View.OnClickListener() {
                            @Override
                            public void onClick(View widget) {
                                // 点击隐私协议跳转
                                startActivity(new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)
                                        .putExtra("code", "2"));
                            }
                        });
                String realnamePromptThree = getString(ResourceHelper.getResourceId(this, "string", "xyyou_realname_promptthree"));

                LinkTextHelper.setLinkText(this, tv_explain, realnamePromptThree, true, XYTheme.highlightColor, realnamePromptThree.length() - 4,
                        realnamePromptThree.length(), 0, false, 0, 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View widget) {
                                startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                            }
                        });
                bt_realname.setText("立即实名");
                StringUtils.isOpenisclick = true;
                break;

            case 8: // 未成年宵禁
                // Hiding the close icon leaves the button, which opens the exit confirmation, as
                // the only on-screen control.
                iv_close.setVisibility(View.GONE);
                // The text is a literal; the span from 24 to 28 covers its last four characters
                // and opens customer service.
                LinkTextHelper.setLinkText(this, tv_explain, "今日游戏时间结束，欢迎您于规定时段内登录游戏~ 咨询客服", true,XYTheme.highlightColor, 24,
                        28, 0, false, 0, 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View widget) {
                                startActivity(new Intent(XYAntiAddictionActivity.this, XYServiceActivity.class));
                            }
                        });
                // The first span starts at offset 2, just after the two-character lead, and the
                // second starts at 37 where the first ends.
                LinkTextHelper.setLinkText(this, tv_realname, "根据《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》未成年玩家可在周五、周六、周日和法定节假日每日20时至21时登录游戏。", true, XYTheme.highlightColor, 2,
                        37, 0, true, 37, 72, new View.OnClickListener() {
                            @Override
                            public void onClick(View widget) {
                                // 点击隐私协议跳转
                                startActivity(new Intent(XYAntiAddictionActivity.this, XYUserAgreementPrivacyActivity.class)
                                        .putExtra("code", "2"));
                            }
                        });
                // isOpenisclick is not touched in this case.
                bt_realname.setText("退出游戏");
                break;

            case 999:
                // finish only asks the system to close the activity. The method carries on, so
                // bindClickListeners still runs for this instance.
                finish();
                break;
        }
        // Listeners are bound after the content, and they read usertype at click time rather than
        // capturing it.
        bindClickListeners();
    }


    private void bindClickListeners() {
        bt_realname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's action follows the same usertype as the message shown.
                switch (usertype) {
                    case 1:
                        // Hands the real-name step to XYLoginCenter with this activity as context,
                        // then closes this screen.
                        XYLoginCenter.instance().getRealName(XYAntiAddictionActivity.this);
                        finish();
                        break;
                    case 3:
                    case 4:
                    case 5:
                        // Leaving is confirmed through a dialog rather than done directly;
                        // confirming there logs out.
                        showSwitchAccountDialog();
                        break;

                    case 6:
                        if(StringUtils.isOpenisclick) {
                            // Clears the shared flag before the screen closes.
                            StringUtils.isOpenisclick = false;
                        }
                        // The pay screen, when one is held, and this dialog are closed, and
                        // isPayAction is reset.
                        if (StringUtils.payActivity != null) {
                            // Any pay screen held in StringUtils is closed together with this one.
                            StringUtils.payActivity.finish();
                        }
                        finish();
                        // isPayAction is cleared after finish, which is safe because finish does
                        // not end this click handler.
                        StringUtils.isPayAction = false;
                        break;
                    case 7:
                        XYLoginCenter.instance().getRealName(XYAntiAddictionActivity.this);
                        finish();
                        break;

                    case 8: //未成年宵禁
                        // Exiting is confirmed first; the game activity is finished only from that
                        // dialog.
                        showExitGameDialog();
                        break;

                    case 999:
                        finish();
                        break;

                }

            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon's action, also keyed on usertype. There is no case 8 because the
                // icon is hidden for that type.
                switch (usertype) {
                    case 1:
                        // A value of 2 means closing must not just dismiss, so the user is asked
                        // to switch accounts.
                        if (unsmzLimitLogin == 2) {
                            showSwitchAccountDialog();
                        } else {
                            finish();
                            // If login has not completed yet, closing finishes it through
                            // handleLoginSuccess. isOpenisclick is cleared before that runs.
                            if (!StringUtils.isLogined) {
                                StringUtils.isOpenisclick = false;
                                handleLoginSuccess();
                            }
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        showSwitchAccountDialog();
                        break;

                    case 6:
                        if(StringUtils.isOpenisclick) {
                            StringUtils.isOpenisclick = false;
                        }
                        if (StringUtils.payActivity != null) {
                            StringUtils.payActivity.finish();
                        }
                        finish();
                        StringUtils.isPayAction = false;
                        break;
                    case 7:
                        // isOpenisclick is cleared only when a user is already logged in.
                        if (StringUtils.isLogined) {
                            StringUtils.isOpenisclick = false;
                        }
                        finish();
                        StringUtils.isPayAction = false;
                        // The pay_smz setting decides the next step. "3" combined with
                        // realnamerules 2, or "2" alone, closes the pay screen. Any other value,
                        // or no settings at all, calls XYPayDialogActivity.resumePay to continue
                        // paying.
                        if (XYSdkPresenter.getSettings(XYAntiAddictionActivity.this) != null) {
                            if (TextUtils.equals(XYSdkPresenter.getSettings(XYAntiAddictionActivity.this).pay_smz, "3") && StringUtils.realnamerules == 2) {
                                StringUtils.payActivity.finish();
                            } else if (TextUtils.equals(XYSdkPresenter.getSettings(XYAntiAddictionActivity.this).pay_smz, "2")) {
                                StringUtils.payActivity.finish();
                            } else {
                                XYPayDialogActivity.resumePay();
                            }
                        } else{
                            XYPayDialogActivity.resumePay();
                        }
                        break;

                    case 999:
                        finish();
                        break;
                }
            }
        });
    }
    /**
     * Completes a login that this screen held up. It shows a welcome toast, asks for the pay-user
     * data, clears loginPending, marks the user logged in, broadcasts close_all 2, optionally
     * shows the floating window, runs loginMultiple and finally notifies the game's callback.
     */
    private void handleLoginSuccess(){
        // The display name falls back to the account when uname is empty or null.
        String name = !TextUtils.isEmpty(XYSdkPresenter.userInfo.uname) ? XYSdkPresenter.userInfo.uname
                : XYSdkPresenter.userInfo.account;
        // A failure while showing the toast is printed and does not stop the rest of the login
        // steps.
        try {
            ToastUtils.showToast(StringUtils.gameActivity,name+"，欢迎登录！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        XYLoginCenter.instance().getPayUser(this, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.from);
        // loginPending is cleared and isLogined set before the broadcast and the callback, so code
        // reacting to either already sees the user as logged in.
        XYLoginCenter.instance().loginPending = false;
        StringUtils.isLogined = true;
        // Receivers of "activity_control" get close_all 2 here. The exit confirmation sends 1 and
        // the account switch sends 6.
        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 2);
        sendBroadcast(intent);
        // The window call uses the game activity held in StringUtils, not this screen, which is
        // already finishing.
        if (StringUtils.isLoginShowWindow) {
            XYLoginCenter.instance().isShowWindow(StringUtils.gameActivity, "2");

        }
        XYLoginCenter.instance().loginMultiple(this,
                XYSdkPresenter.userInfo);
        // The callback is checked for null here but read again inside run, 500 ms later, on a
        // Handler tied to the current thread's looper.
        if (XYLoginCenter.callback != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    XYLoginCenter.callback.onLoginSuccess(XYSdkPresenter.userInfo);
                }
            }, 500);
        }
    }
    /**
     * 退出游戏
     */

    public void showExitGameDialog() {
        // show is called before setLayout and setContentView so the dialog window exists, and the
        // custom layout then replaces the default alert content.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        // On channels whose name contains "liuyan" in landscape, the window is fixed at 450 by 370
        // dp.
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
        dialog.setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_select"));
        TextView tv_content = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_content_dialog"));
        TextView ok_tv = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
        TextView cancel_tv = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));
        RelativeLayout dialog_background = (RelativeLayout) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "rl_dialog_back"));
        RelativeLayout dialog_content = (RelativeLayout) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_content_dialog"));
        String background_image = "xyyou2_bigdialogbackground.png";
        // The background image name is cleared for "liuyan" channels in portrait; every other case
        // uses the big-dialog image.
        if (ChannelConfig2.channelName.contains("liuyan") && !DeviceUtil.isLandscape(this)) {
            background_image = "";
        }
        // The "liuyan" landscape case uses the fixed 450 by 370 size and a transparent content
        // panel. Everything else uses the theme's big-dialog size and backgroundColor.
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            ViewStyleUtils.setViewSizeAndBackground(this, dialog_background, 450, 370, background_image);
            dialog_content.setBackground(ViewStyleUtils.createViewDrawable(this, dialog_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent,XYTheme.UIRadius));
        }else {
            ViewStyleUtils.setViewSizeAndBackground(this, dialog_background, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, background_image);
            dialog_content.setBackground(ViewStyleUtils.createViewDrawable(this, dialog_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor,XYTheme.UIRadius));
        }
        // The labels are crossed against the view ids. ok_tv reads "取消" and only dismisses, while
        // cancel_tv reads "确定" and runs the exit. Keep each label with its listener.
        ok_tv.setText("取消");
        cancel_tv.setText("确定");
        // The confirming control gets the filled mainColor style and button text colour, while the
        // other gets an outline-style drawable with mainColor text.
        ViewStyleUtils.setTextStyle(cancel_tv, XYTheme.buttonSize, XYTheme.buttonColor);
        cancel_tv.setBackground(ViewStyleUtils.createViewDrawable(this, cancel_tv, 0, 0, XYTheme.mainColor,XYTheme.UIRadius));
        ok_tv.setBackground(ViewStyleUtils.createCornerDrawable(this, 1, XYTheme.mainColor, "",XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(ok_tv, XYTheme.buttonSize, XYTheme.mainColor);
        tv_content.setText("确定退出游戏？");
        // Confirming exit dismisses the dialog, finishes the game activity if one is held, logs
        // out, broadcasts close_all 1, then closes this screen.
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (StringUtils.gameActivity != null) {

                    StringUtils.gameActivity.finish();
                }
                XYLoginCenter.instance().logout(XYAntiAddictionActivity.this);
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 1);
                sendBroadcast(intent);
                finish();
            }
        });
        // Dismisses only; this screen stays open and its controls keep working.
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 切换账号
     */


    public void showSwitchAccountDialog() {
        // Built the same way as showExitGameDialog, with the same channel and orientation rules
        // for size and background.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            dialog.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
        dialog.setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_select"));
        TextView tv_content = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_content_dialog"));
        TextView ok_tv = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
        TextView cancel_tv = (TextView) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));
        RelativeLayout dialog_background = (RelativeLayout) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "rl_dialog_back"));
        RelativeLayout dialog_content = (RelativeLayout) dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_content_dialog"));
        String background_image = "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.channelName.contains("liuyan") && !DeviceUtil.isLandscape(this)) {
            background_image = "";
        }
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            ViewStyleUtils.setViewSizeAndBackground(this, dialog_background, 450, 370, background_image);
            dialog_content.setBackground(ViewStyleUtils.createViewDrawable(this, dialog_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent,XYTheme.UIRadius));
        }else {
            ViewStyleUtils.setViewSizeAndBackground(this, dialog_background, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, background_image);
            dialog_content.setBackground(ViewStyleUtils.createViewDrawable(this, dialog_content, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor,XYTheme.UIRadius));
        }
        // The ids are crossed the same way as in showExitGameDialog. cancel_tv confirms the switch
        // and ok_tv cancels.
        ok_tv.setText("取消");
        cancel_tv.setText("确定");
        ViewStyleUtils.setTextStyle(cancel_tv, XYTheme.buttonSize, XYTheme.buttonColor);
        cancel_tv.setBackground(ViewStyleUtils.createViewDrawable(this, cancel_tv, 0, 0, XYTheme.mainColor,XYTheme.UIRadius));
        ok_tv.setBackground(ViewStyleUtils.createCornerDrawable(this, 1, XYTheme.mainColor, "",XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(ok_tv, XYTheme.buttonSize, XYTheme.mainColor);
        tv_content.setText("确定切换其他账号？");
        // Confirming a switch sets loginType to 1, closes any pay screen, logs out, broadcasts
        // close_all 6 and closes this screen.
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginType is set before logout and the broadcast, so code reacting to them sees
                // the new value.
                StringUtils.loginType = 1;
                dialog.dismiss();
                if (StringUtils.payActivity != null) {
                    StringUtils.payActivity.finish();
                }
                XYLoginCenter.instance().logout(XYAntiAddictionActivity.this);
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 6);
                sendBroadcast(intent);
                finish();
            }

        });
        // Cancelling only dismisses, so the user stays on this screen.
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Runs when the dialog opens, not when a choice is made, so the flag is cleared even if
        // the user then cancels.
        if (StringUtils.isLogined) {
            StringUtils.isOpenisclick = false;
        }
    }

    /**
     * The back press is consumed on ACTION_DOWN, so this screen cannot be left with the back key;
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
