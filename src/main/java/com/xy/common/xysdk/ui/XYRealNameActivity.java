/*
 * Shows a real-name verification form, with a name field and an ID-number field, and decides what
 * happens after the form is submitted or closed. onCreate binds the views by resource name and
 * calls initDatas. initDatas styles the views, picks one of three modes from StringUtils flags
 * (pay, minor trial or plain) and wires the listeners through setListeners. Submitting checks the
 * input, then requestVerify sends an encrypted request; on success it stores the parsed status in
 * verifyResult and, through saveRealNameInfo, calls queryUserStatus, whose handler reads
 * verifyResult to finish the login, show an anti-addiction dialog or hand off a pay. Most
 * coordination runs through static fields on StringUtils and XYSdkPresenter.userInfo, which other
 * SDK code also reads.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.RealNameStatus;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.LinkTextHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * isFastClick and the initDatas/setListeners overrides come from the parent. The back key is
 * swallowed in dispatchKeyEvent, so this screen closes only through its own buttons, its dialogs
 * or the finish calls in the network handlers.
 */
public class XYRealNameActivity extends BaseControlActivity {

    private LinearLayout realNameBgLayout;
    private LinearLayout realNameContentLayout;
    private TextView titleText;
    private ImageView backButton;
    private ImageView closeButton;
    private ImageView clearNameButton;
    private ImageView clearCardButton;
    private TextView promptText;
    private TextView promptOneText;
    private TextView promptTwoText;
    private RelativeLayout nameLayout;
    private RelativeLayout cardLayout;
    private EditText nameEdit;
    private EditText cardEdit;
    private LinearLayout noTipsLayout;
    private TextView noTipsText;
    /**
     * Check icon inside noTipsLayout. Its tag holds a Boolean that is true while the unchecked
     * image is shown; of the initDatas branches, only the minor-trial one sets that tag.
     */
    private ImageView payCheckButton;
    /**
     * Written in requestVerify's success handler before saveRealNameInfo starts queryUserStatus,
     * whose handler reads its status and limit flags. That order must be kept.
     */
    private RealNameStatus verifyResult;
    private Button okButton;
    private Button closeRemindButton;
    private Button newOkButton;
    /**
     * Snapshot of the two inputs taken by submitRealName; requestVerify sends them and
     * saveRealNameInfo copies them into StringUtils.
     */
    private String realName;
    private String idCard;
    private Boolean pendingFlag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and views are looked up by resource name through ResourceHelper. Every view must
        // be bound before initDatas runs, because it styles, shows or hides each one.
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_real_name"));
        realNameBgLayout=findViewById(ResourceHelper.getResourceId(this,"id","xyyou_realname_bg"));
        realNameContentLayout=findViewById(ResourceHelper.getResourceId(this,"id","xyyou_rl_real_bg"));
        titleText=findViewById(ResourceHelper.getResourceId(this,"id","xyyou_tv_title"));
        backButton=findViewById(ResourceHelper.getResourceId(this,"id","iv_query_back"));
        closeButton=findViewById(ResourceHelper.getResourceId(this,"id","xyyou_iv_close"));
        clearCardButton=findViewById(ResourceHelper.getResourceId(this,"id","xyyou_iv_closecard"));
        clearNameButton=findViewById(ResourceHelper.getResourceId(this,"id","xyyou_iv_closename"));
        promptText =findViewById(ResourceHelper.getResourceId(this,"id","tv_title_prompt"));
        promptOneText=findViewById(ResourceHelper.getResourceId(this,"id","tv_title_promptone"));
        promptTwoText=findViewById(ResourceHelper.getResourceId(this,"id","tv_title_prompttwo"));
        nameLayout=findViewById(ResourceHelper.getResourceId(this,"id","rl_name"));
        cardLayout=findViewById(ResourceHelper.getResourceId(this,"id","rl_card"));
        nameEdit=findViewById(ResourceHelper.getResourceId(this,"id","et_name"));
        cardEdit=findViewById(ResourceHelper.getResourceId(this,"id","et_card"));
        noTipsLayout=findViewById(ResourceHelper.getResourceId(this,"id","xy_ll_no_tips"));
        noTipsText=findViewById(ResourceHelper.getResourceId(this,"id","xy_tv_mobileshakes"));
        payCheckButton=findViewById(ResourceHelper.getResourceId(this,"id","xy_iv_mobileshakes"));
        okButton=findViewById(ResourceHelper.getResourceId(this,"id","bt_ok"));
        closeRemindButton=findViewById(ResourceHelper.getResourceId(this,"id","bt_closeremind"));
        newOkButton=findViewById(ResourceHelper.getResourceId(this,"id","bt_oknew"));
        initDatas();


    }

    @Override
    public void initDatas() {
        // Background rule: on a channel whose name contains "liuyan" the image name is emptied in
        // portrait, and in landscape that channel gets a fixed 450x370 size with a transparent
        // content panel. All other cases use the theme size and the theme background color.
        String bg = "xyyou2_bigdialogbackground.png";
        if(ChannelConfig2.channelName.contains("liuyan")&&!DeviceUtil.isLandscape(this)){
            bg="";
        }
        if(ChannelConfig2.channelName.contains("liuyan")&&DeviceUtil.isLandscape(this)){
            ViewStyleUtils.setViewSizeAndBackground(this,realNameBgLayout,450,370,bg);
        }else {
            ViewStyleUtils.setViewSizeAndBackground(this,realNameBgLayout,XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight,bg);
        }
        if(ChannelConfig2.channelName.contains("liuyan")&&DeviceUtil.isLandscape(this)){
            realNameContentLayout.setBackground(ViewStyleUtils.createViewDrawable(this,realNameContentLayout,XYTheme.UIWidth,XYTheme.UIHeight,XYTheme.transparent,XYTheme.UIRadius));
        }else {
            realNameContentLayout.setBackground(ViewStyleUtils.createViewDrawable(this,realNameContentLayout,XYTheme.UIWidth,XYTheme.UIHeight,XYTheme.backgroundColor,XYTheme.UIRadius));
        }

        // The same close bitmap serves the dialog close button and both clear-field buttons.
        closeButton.setImageBitmap(ChannelConfig2.loadBitmap(this,"xyyou2_new_cloes.png"));
        clearNameButton.setImageBitmap(ChannelConfig2.loadBitmap(this,"xyyou2_new_cloes.png"));
        clearCardButton.setImageBitmap(ChannelConfig2.loadBitmap(this,"xyyou2_new_cloes.png"));
        // Starts unchecked; the noTipsLayout listener swaps between this image and the checked
        // one.
        payCheckButton.setImageBitmap(ChannelConfig2.loadBitmap(this,"xyyou2_pay_uncheck.png"));


        ViewStyleUtils.setTextStyle(promptText,12,XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(promptOneText,12,XYTheme.mainColor);
        ViewStyleUtils.setViewBackground(this,nameLayout,"xyyou2_inputbox_bg.png");
        ViewStyleUtils.setViewBackground(this,cardLayout,"xyyou2_inputbox_bg.png");
        ViewStyleUtils.setTextStyle(nameEdit,XYTheme.buttonSize,XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(cardEdit,XYTheme.buttonSize,XYTheme.primaryColor);
        nameEdit.setHintTextColor(Color.parseColor(XYTheme.supportColor));
        cardEdit.setHintTextColor(Color.parseColor(XYTheme.supportColor));
        ViewStyleUtils.setTextStyle(titleText,XYTheme.loginTipSize,XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(noTipsText,XYTheme.buttonSize,XYTheme.secondaryColor);
        // Default title; the minor-trial branch below replaces it with the countdown text.
        titleText.setText(getString(ResourceHelper.getResourceId(this, "string", "xyyou_user_real")));
        // Uses the button image when the asset exists; otherwise it draws a rounded drawable in
        // the main color at the theme button size.
        if(ChannelConfig2.findAsset(this,"xyyou2_clickbutton.png")!=null){
            ViewStyleUtils.setViewSizeAndBackground(this,okButton,XYTheme.buttonWidth,XYTheme.buttonHeight,"xyyou2_clickbutton.png");
        }else {
            okButton.setBackground(ViewStyleUtils.createViewDrawable(this,okButton,XYTheme.buttonWidth,XYTheme.buttonHeight,XYTheme.mainColor,XYTheme.buttonRadius));
        }
        // The minor-mode pair is built at a fixed 203x40: newOkButton filled with the main color,
        // closeRemindButton through createSizedDrawable with main-colored text.
        newOkButton.setBackground(ViewStyleUtils.createViewDrawable(this,newOkButton,203,40,XYTheme.mainColor,XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(okButton,XYTheme.buttonSize,XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(newOkButton,XYTheme.buttonSize,XYTheme.buttonColor);
        closeRemindButton.setBackground(ViewStyleUtils.createSizedDrawable(this,closeRemindButton,203,40,1,XYTheme.mainColor,XYTheme.transparent,XYTheme.buttonRadius, XYTheme.buttonRadius, XYTheme.buttonRadius,XYTheme.buttonRadius));
        ViewStyleUtils.setTextStyle(closeRemindButton,XYTheme.buttonSize,XYTheme.mainColor);
        // backButton starts hidden here, and every branch of its own listener hides it again.
        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        setListeners();
        // Pay mode: the custom reminder text is used only when realnamerules is nonzero and the
        // text is non-empty, otherwise the layout's text stays. With realnamerules 0 the linked
        // agreement prompt is built instead. Only okButton is shown.
        if (StringUtils.isPayAction) {
            if(StringUtils.realnamerules!=0){
                if(!TextUtils.isEmpty(StringUtils.realnameremindcopywriter)){
                    promptText.setText(StringUtils.realnameremindcopywriter);
                }
            }else {
                setupAgreementText();
            }
            noTipsLayout.setVisibility(View.GONE);
            closeRemindButton.setVisibility(View.GONE);
            newOkButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);

        }else if(StringUtils.isAminorID){
            closeRemindButton.setVisibility(View.VISIBLE);
            newOkButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
            promptTwoText.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.GONE);
            nameLayout.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.VISIBLE);
            promptOneText.setVisibility(View.GONE);
            promptTwoText.setText("完成实名且年满18岁即可无限时间畅玩");
            newOkButton.setText("立即实名");
            // Worked example: "试玩倒计时：" is 6 characters. touristsTime "5" gives length 9, and the
            // last 3 ("5分钟") are highlighted. "10" gives length 10, and the last 4 ("10分钟") are
            // highlighted. Any other length keeps 3.
            String remind="试玩倒计时："+StringUtils.touristsTime+"分钟";
            int highlightLength = 3;
            if(StringUtils.touristsTime.length()==2){
                highlightLength=4;
            }
            LinkTextHelper.setLinkText(this, titleText, remind, true, XYTheme.highLevelColor, remind.length()-highlightLength, remind.length(),  0, false,0,0,null);

            closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            noTipsLayout.setVisibility(View.GONE);
            // Seeds the toggle read by the noTipsLayout listener; true matches the unchecked image
            // set earlier.
            payCheckButton.setTag(true);
        }else {
            closeRemindButton.setVisibility(View.GONE);
            newOkButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            noTipsLayout.setVisibility(View.GONE);
            setupAgreementText();
        }
        // Strips every space from the name as it is typed or pasted. Calling setText inside
        // onTextChanged fires this watcher again, but the new text has no spaces, so it stops
        // after one pass.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(" ")) {
                    // Joining the split pieces drops the separators, e.g. "a b c" becomes "abc".
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int i = 0; i < parts.length; i++) {
                        joined += parts[i];
                    }
                    nameEdit.setText(joined);
                    // Puts the cursor back where the edit began: typing a space after "ab" has
                    // start 2 and leaves "ab" with the cursor at 2.
                    nameEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the field holds text, including after the
                // space stripping above.
                if (editable.length() > 0) {
                    clearNameButton.setVisibility(View.VISIBLE);
                } else {
                    clearNameButton.setVisibility(View.GONE);
                }
            }
        });
        // Same space stripping and clear-button toggle as the name field, applied to the ID
        // number.
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int i = 0; i < parts.length; i++) {
                        joined += parts[i];
                    }
                    cardEdit.setText(joined);
                    cardEdit.setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    clearCardButton.setVisibility(View.VISIBLE);
                } else {
                    clearCardButton.setVisibility(View.GONE);
                }
            }
        });


    }

    /**
     * Builds the default prompt with two clickable regions and installs it on promptText; used by
     * plain mode and by pay mode when realnamerules is 0.
     */
    private void setupAgreementText() {
        SpannableStringBuilder agreementPrompt = new SpannableStringBuilder("根据《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，请您完成实名认证后再游戏。咨询客服");
        ClickableSpan agreementSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the agreement screen with the extra "code" set to "5".
                    startActivity(new Intent(XYRealNameActivity.this,XYUserAgreementPrivacyActivity.class).putExtra("code","5"));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Both spans draw in the highlight color without an underline.
                    ds.setColor(Color.parseColor(XYTheme.highlightColor));
                    ds.setUnderlineText(false);

                }
            };
        // The offsets are fixed positions in the literal above. 2..37 covers the bracketed notice
        // title from 《 through 》 (33 title characters plus both brackets). 51..55 covers the last
        // four characters of the 55-character text. Editing the text means recomputing both
        // ranges.
        agreementPrompt.setSpan(agreementSpan,2, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYRealNameActivity.this,XYServiceActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highlightColor));
                ds.setUnderlineText(false);

            }
        };
        agreementPrompt.setSpan(serviceSpan,51, 55, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the ClickableSpans receive taps; the transparent highlight color
        // removes the press tint.
        promptText.setMovementMethod(LinkMovementMethod.getInstance());
        promptText.setText(agreementPrompt);
        promptText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void setListeners() {
        // From true, it shows the checked image, hides the tourist countdown toast and stores
        // false. From false, it restores the unchecked image, shows the toast on
        // StringUtils.gameActivity and stores true. The cast needs a Boolean tag, which initDatas
        // sets only in minor mode.
        noTipsLayout.setOnClickListener(v -> {

            if((Boolean) payCheckButton.getTag()){
                payCheckButton.setImageBitmap(ChannelConfig2.loadBitmap(XYRealNameActivity.this,"xyyou2_pay_checked.png"));
                XYLoginCenter.instance().hideTouristsToast();
                payCheckButton.setTag(false);
            }else {
                payCheckButton.setImageBitmap(ChannelConfig2.loadBitmap(XYRealNameActivity.this,"xyyou2_pay_uncheck.png"));
                XYLoginCenter.instance().showTouristsToast(StringUtils.gameActivity);
                payCheckButton.setTag(true);
            }
        });
        // Leaves the minor-trial form without verifying: it hides the countdown toast, clears
        // isAminorID and finishes.
        closeRemindButton.setOnClickListener(v -> {
            XYLoginCenter.instance().hideTouristsToast();
            if(StringUtils.isAminorID){
                StringUtils.isAminorID=false;
            }
            finish();
        });
        closeButton.setOnClickListener(v -> {
            // antiAddictionType 1, 2 or 3 takes the second branch; any other value takes the plain
            // close path, which first hides the keyboard for both fields.
            if(StringUtils.antiAddictionType!=1&&StringUtils.antiAddictionType!=3&&StringUtils.antiAddictionType!=2){
                KeyboardUtils.hideSoftInput(nameEdit, XYRealNameActivity.this);
                KeyboardUtils.hideSoftInput(cardEdit, XYRealNameActivity.this);
                // With no login callback there is nobody to notify, so the screen just closes.
                if (StringUtils.loginCallBack == null) {
                    finish();
                    return;
                }
                if(StringUtils.isAminorID){
                    StringUtils.isAminorID=false;
                    finish();
                    return;
                }
                // Plain close order: a pay with pay_smz "2" reports the close click, clears the
                // pay flag and fails the login callback. Otherwise, status "3" outside the account
                // manager reports success("0"). Status "2" keeps this screen open under the
                // continue dialog and returns before any reset.
                if(XYSdkPresenter.getSettings(this)!=null && TextUtils.equals(XYSdkPresenter.getSettings(this).pay_smz,"2")&&StringUtils.isPayAction){
                    StringUtils.openisclick(this,"1",XYSdkPresenter.userInfo.id,"pay_realname_close_click","1");
                    StringUtils.isPayAction=false;
                    StringUtils.loginCallBack.fail();
                }else if (TextUtils.equals("3",XYSdkPresenter.userInfo.status)&&!StringUtils.isFromManger){
                    StringUtils.loginCallBack.success("0");
                }else if (TextUtils.equals("2",XYSdkPresenter.userInfo.status)){
                    showContinueRealNameDialog();
                    return;
                }
                // Reached for the pay, status "3" and any other outcome; the status "2" case has
                // already returned.
                StringUtils.init();
                finish();
            }else {
                // When the login type is 1 and unsmz_limit_login is 1, closing does not block. The
                // screen finishes, an unfinished login is completed with the report flag cleared,
                // and any pending pay is either ended or resumed.
                if(StringUtils.antiAddictionLoginType==1&&StringUtils.unsmz_limit_login==1){
                    finish();
                    if(!StringUtils.isLogined){
                        StringUtils.isOpenisclick=false;
                        completeLogin();
                    }
                    // A pending pay is ended by finishing the pay screen when pay_smz is "2", or
                    // "3" with realnamerules 2; otherwise XYPayDialogActivity.continuePay resumes
                    // it. Both pay flags are cleared and the close click is reported first.
                    if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {

                        StringUtils.ispayAntiAddiction=false;
                        StringUtils.isPayAction=false;
                        StringUtils.openisclick(this,"1",XYSdkPresenter.userInfo.id,"pay_realname_close_click","1");
                        if ((XYSdkPresenter.getSettings(this)!=null && TextUtils.equals(XYSdkPresenter.getSettings(this).pay_smz,"3") && StringUtils.realnamerules==2) || (XYSdkPresenter.getSettings(this)!=null && TextUtils.equals(XYSdkPresenter.getSettings(this).pay_smz,"2"))) {
                            StringUtils.payActivity.finish();
                        } else {
                            XYPayDialogActivity.continuePay();
                        }
                    }
                    // Resetting the type sends later closes down the plain path.
                    StringUtils.antiAddictionType =0;
                }else {
                    // Same pay handling without the login completion. When no pay is pending,
                    // closing offers a switch-account dialog instead, and the screen stays open
                    // behind it.
                    if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {
                        StringUtils.ispayAntiAddiction=false;
                        StringUtils.openisclick(this,"1",XYSdkPresenter.userInfo.id,"pay_realname_close_click","1");
                        finish();
                        StringUtils.isPayAction=false;
                        if ((XYSdkPresenter.getSettings(this)!=null && TextUtils.equals(XYSdkPresenter.getSettings(this).pay_smz,"3") && StringUtils.realnamerules==2) || (XYSdkPresenter.getSettings(this)!=null && TextUtils.equals(XYSdkPresenter.getSettings(this).pay_smz,"2"))) {
                            StringUtils.payActivity.finish();
                        } else {
                            XYPayDialogActivity.continuePay();
                        }
                        StringUtils.antiAddictionType =0;
                    }else {
                        showSwitchAccountDialog();
                    }



                }
                // Clears the minor flag on this branch too; finish may already have been called
                // above.
                if(StringUtils.isAminorID){
                    StringUtils.isAminorID=false;
                    finish();
                }
            }

            // Runs after both branches except the early returns above. On the plain close path
            // this follows the init() above.
            StringUtils.init();

        });

        // Clearing the text fires the watchers, which hide these buttons again.
        clearNameButton.setOnClickListener(v -> nameEdit.getText().clear());
        clearCardButton.setOnClickListener(v -> cardEdit.getText().clear());
        // Restores the input form for the current mode: pay, minor trial or plain. In the pay
        // branch with realnamerules 0, the prompt comes from the xyyou_agreement_dialog_pay string
        // rather than setupAgreementText. The minor title is set without the highlight.
        backButton.setOnClickListener(v -> {
            pendingFlag=false;
            StringUtils.isrefreshUi=false;
            if(StringUtils.isPayAction){
                noTipsLayout.setVisibility(View.GONE);
                if(StringUtils.realnamerules!=0){
                    if(!TextUtils.isEmpty(StringUtils.realnameremindcopywriter)){
                        promptText.setText(StringUtils.realnameremindcopywriter);
                    }
                }else {
                    promptText.setText(getString(ResourceHelper.getResourceId(this, "string", "xyyou_agreement_dialog_pay")));
                }
                promptTwoText.setVisibility(View.GONE);
                promptText.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.VISIBLE);
                cardLayout.setVisibility(View.VISIBLE);
                promptOneText.setVisibility(View.GONE);
                okButton.setText("确定");
                titleText.setText(getString(ResourceHelper.getResourceId(this, "string", "xyyou_user_real")));
                closeButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                closeRemindButton.setVisibility(View.GONE);
                newOkButton.setVisibility(View.GONE);
            }else if(StringUtils.isAminorID){
                noTipsLayout.setVisibility(View.GONE);
                promptTwoText.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.GONE);
                nameLayout.setVisibility(View.VISIBLE);
                cardLayout.setVisibility(View.VISIBLE);
                promptOneText.setVisibility(View.GONE);
                promptTwoText.setText("完成实名且年满18岁即可无限时间畅玩");
                okButton.setText("立即实名");
                titleText.setText("试玩倒计时："+StringUtils.touristsTime+"分钟");

                closeButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                okButton.setVisibility(View.GONE);
                closeRemindButton.setVisibility(View.VISIBLE);
                newOkButton.setVisibility(View.VISIBLE);
            }else {
                okButton.setVisibility(View.VISIBLE);
                closeRemindButton.setVisibility(View.GONE);
                newOkButton.setVisibility(View.GONE);
                noTipsLayout.setVisibility(View.GONE);
                promptTwoText.setVisibility(View.GONE);
                promptText.setVisibility(View.VISIBLE);
                nameLayout.setVisibility(View.VISIBLE);
                cardLayout.setVisibility(View.VISIBLE);
                promptOneText.setVisibility(View.GONE);
                okButton.setText("确定");
                titleText.setText(getString(ResourceHelper.getResourceId(this, "string", "xyyou_user_real")));
                closeButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                // The last four characters of the agreement string become a link to the service
                // screen.
                String agreement = getString(ResourceHelper.getResourceId(this, "string", "xyyou_agreement_realname"));
                LinkTextHelper.setLinkText(XYRealNameActivity.this, promptText, agreement, true, XYTheme.highlightColor, agreement.length() - 4, agreement.length(),  0, false,0,0,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(XYRealNameActivity.this,XYServiceActivity.class));
                    }
                });
            }


        });

        // Both confirm buttons run the same submission.
        okButton.setOnClickListener(view -> submitRealName());
        newOkButton.setOnClickListener(view -> submitRealName());
    }

    /**
     * Completes a login held back for the real-name check. It shows a welcome toast, fetches the
     * pay user and sets the login flags. It then broadcasts activity_control with close_all 2,
     * optionally shows the window, calls loginMultiple and finally notifies the game.
     */
    private void completeLogin() {
        // The welcome uses uname, falling back to account when uname is empty.
        String showName = "";
        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
            showName = XYSdkPresenter.userInfo.uname;
        } else {
            showName = XYSdkPresenter.userInfo.account;
        }

        // A failure while showing the toast is printed, and the remaining login steps still run.
        try {
            ToastUtils.show(StringUtils.gameActivity, showName+"，欢迎登录！");
        } catch (Exception e) {
            e.printStackTrace();
        }

        XYLoginCenter.instance().getPayUser(this, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.from);
        // loginPending and isLogined are updated before the broadcast and the callback, so code
        // they trigger sees the login as done; the close button checks isLogined to avoid
        // completing twice.
        XYLoginCenter.instance().loginPending = false;
        StringUtils.isLogined = true;
        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 2);
        sendBroadcast(intent);
        if (StringUtils.isLoginShowWindow) {
            XYLoginCenter.instance().isShowWindow(StringUtils.gameActivity, "2");
        }
        XYLoginCenter.instance().loginMultiple(this, XYSdkPresenter.userInfo);

        if (XYLoginCenter.callback != null) {
            // onLoginSuccess is posted 500 ms later on a Handler for the current thread's looper,
            // and only when a callback is registered at this moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                        XYLoginCenter.callback.onLoginSuccess(XYSdkPresenter.userInfo);

                }

            },500);
        }
    }

    /**
     * Validates before sending. The name must be non-empty and pass StringUtils.isLegalName, and
     * the ID must be non-empty with a length from 15 to 18. Each failure shows an error toast and
     * sends nothing.
     */
    private void submitRealName() {
        realName = nameEdit.getText().toString();
        idCard = cardEdit.getText().toString();
        if (TextUtils.isEmpty(realName) || !StringUtils.isLegalName(realName)) {
            ToastUtils.show(XYRealNameActivity.this, "请输入正确的姓名", ToastUtils.TYPE_ERROR);
            return;
        }

        if (TextUtils.isEmpty(idCard)) {
            ToastUtils.show(XYRealNameActivity.this, "请输入正确的身份证号码", ToastUtils.TYPE_ERROR);
            return;
        }

        // Length is the only format rule here: 15 or 18 characters pass, while 14 or 19 show the
        // toast. Any other check on the number is left to the server.
        if (idCard.length() < 15 || idCard.length() > 18) {
            ToastUtils.show(XYRealNameActivity.this, "请输入正确的身份证号码", ToastUtils.TYPE_ERROR);
            return;
        } else {
            // The keyboard is closed even when isFastClick drops the request.
            requestVerify();
            //关闭软键盘
            StringUtils.closeSoftKeyboard(XYRealNameActivity.this);
        }

    }

    /**
     * Stores the submitted values and marks the user verified, then asks the server for the
     * account state. queryUserStatus overwrites realcard, realname and isRealName when its
     * response succeeds.
     */
    private void saveRealNameInfo() {
        StringUtils.realcard = idCard;
        StringUtils.realname = realName;
        StringUtils.isRealName = true;
        queryUserStatus();

    }


    //验证实名认证信息
    private void requestVerify() {
        // A rapid repeat tap, as judged by the inherited isFastClick, sends nothing.
        if (isFastClick()) {
            return;
        }

        // Parameters are built as a query string, and AESencryption turns them and the endpoint
        // into what Soul.get requests. behavior_type is "2" for registered users and "1"
        // otherwise.
        Soul.get(StringUtils.AESencryption(this,new StringBuilder()
                        .append("account=" + XYSdkPresenter.userInfo.account)
                        .append("&uid=" + XYSdkPresenter.userInfo.id)
                        .append("&token=" + XYSdkPresenter.userInfo.token)
                        .append("&name=" + realName)
                        .append("&behavior_type=" + (XYSdkPresenter.userInfo.isRegistered() ? "2" : "1"))
                        .append("&idNumber=" + idCard),
                "https://www.gamesdk.example/sdkv3/profile/userVerified"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>(){},XYRealNameActivity.this) {

                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> baseResp = response.body();
                        // A failed response shows its msg as an error toast and leaves the form
                        // open for another try.
                        if(response.body().isSuccess()){
                            if (StringUtils.isOpenisclick) {
                                StringUtils.isOpenisclick = false;
                            }
                            ToastUtils.show(XYRealNameActivity.this,response.body().msg,ToastUtils.TYPE_SUCCESS);
                            EncryptedResult encryptedResult = baseResp.result;
                            // The payload arrives as data plus key and is decrypted with
                            // AESdecrypt before Gson parses it into RealNameStatus.
                            String info = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                            LogUtils.debug("====info"+info);
                            Gson gson = new Gson();
                            verifyResult = gson.fromJson(info, RealNameStatus.class);
                            // The new status and both anti-addiction values go into shared state
                            // before saveRealNameInfo, because the close button and
                            // queryUserStatus read them.
                            XYSdkPresenter.userInfo.status = verifyResult.status;
                            // source "reg" sets isreg to "1"; any other source leaves isreg as it
                            // was.
                            if (!TextUtils.isEmpty(verifyResult.source) && TextUtils.equals("reg", verifyResult.source)) {
                                XYSdkPresenter.userInfo.isreg = "1";
                            }
                            StringUtils.unsmz_limit_login=verifyResult.unsmzLimitLogin;
                            StringUtils.antiAddictionLoginType=verifyResult.antiAddictionLoginType;

                            // Starts queryUserStatus; in minor mode this screen then finishes
                            // right away without waiting for the result.
                            saveRealNameInfo();
                            if(StringUtils.isAminorID){
                                StringUtils.isAminorID=false;
                                XYLoginCenter.instance().hideTouristsToast();
                                XYRealNameActivity.this.finish();
                                return;
                            }
                            XYLoginCenter.instance().hideTouristsToast();

                        }else {
                            ToastUtils.show(XYRealNameActivity.this,response.body().msg,ToastUtils.TYPE_ERROR);
                        }

                    }
                });
    }

    /**
     * 切换账号
     */
    public void showSwitchAccountDialog() {
        //创建切换账号对话框
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() runs before setLayout and setContentView, so the dialog window exists and the
        // custom layout replaces the default alert content.
        dialog.show();

        //设置对话框大小
        if(ChannelConfig2.channelName.contains("liuyan")&&DeviceUtil.isLandscape(this)){
            Window window = dialog.getWindow();
            window.setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
        // Both dialogs share the xyyou_dialog_select layout and apply the same background rule as
        // initDatas.
        dialog.setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_select"));
        //根据id在布局中找到控件对象
        TextView contentText = dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_content_dialog"));
        // The view with the ok id is labelled 取消 and only dismisses; the view with the cancel id
        // is labelled 确定 and performs the switch.
        TextView cancelText = dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
        TextView okText = dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));
        RelativeLayout bgLayout = dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "rl_dialog_back"));
        RelativeLayout contentLayout = dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_content_dialog"));
        String bg = "xyyou2_bigdialogbackground.png";
        if(ChannelConfig2.channelName.contains("liuyan")&&!DeviceUtil.isLandscape(this)){
            bg="";
        }
        if(ChannelConfig2.channelName.contains("liuyan")&&DeviceUtil.isLandscape(this)){
            ViewStyleUtils.setViewSizeAndBackground(this,bgLayout,450,370,bg);
            contentLayout.setBackground(ViewStyleUtils.createViewDrawable(this,contentLayout, XYTheme.systemWidth, XYTheme.systemHeight,XYTheme.transparent,XYTheme.UIRadius));
        }else {
            ViewStyleUtils.setViewSizeAndBackground(this,bgLayout,XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight,bg);
            contentLayout.setBackground(ViewStyleUtils.createViewDrawable(this,contentLayout, XYTheme.systemWidth, XYTheme.systemHeight,XYTheme.backgroundColor,XYTheme.UIRadius));
        }

        cancelText.setText("取消");
        okText.setText("确定");
        ViewStyleUtils.setTextStyle(okText,XYTheme.buttonSize,XYTheme.buttonColor);
        okText.setBackground(ViewStyleUtils.createViewDrawable(this,okText,0,0,XYTheme.mainColor,XYTheme.UIRadius));
        cancelText.setBackground(ViewStyleUtils.createCornerDrawable(this,1,XYTheme.mainColor,"",XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(cancelText,XYTheme.buttonSize,XYTheme.mainColor);
        contentText.setText("确定切换其他账号？");
        //点击账号切换
        okText.setOnClickListener(v -> {
            // Confirming sets loginType to 1, logs out, and finishes both this screen and any pay
            // screen held in StringUtils.payActivity.
            StringUtils.loginType=1;
            dialog.dismiss();
            XYLoginCenter.instance().logout(XYRealNameActivity.this);
            finish();
            if (StringUtils.isOpenisclick) {
                StringUtils.isOpenisclick = false;
            }
            Activity mActivity = StringUtils.payActivity;
            if (mActivity != null) {
                mActivity.finish();
            }
        });
        //点击返回
        cancelText.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Fetches the account state after a successful verify and routes on
     * StringUtils.antiAddictionType. It needs verifyResult already set by requestVerify.
     */
    public void queryUserStatus() {
        Soul.get(StringUtils.AESencryption(this,new StringBuilder()
                        .append("bd_vid=" + StringUtils.bdVid)
                        .append("&design_id=" + StringUtils.desginId)
                        .append("&token=" + XYSdkPresenter.userInfo.token)
                        .append("&uid=" + XYSdkPresenter.userInfo.id),
                "https://www.gamesdk.example/sdkv3/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>(){},XYRealNameActivity.this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> baseResp = response.body();
                        // A failed response changes nothing, so the isRealName true set by
                        // saveRealNameInfo stays.
                        if(response.body().isSuccess()){
                            EncryptedResult encryptedResult = baseResp.result;
                            String info = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                            Gson gson = new Gson();
                            XY2AccountManagement accountManagement = gson.fromJson(info, XY2AccountManagement.class);
                            // Only isbang "1" counts as verified; the server's real name, card and
                            // age status replace the submitted values.
                            if (TextUtils.equals(accountManagement.isbang, "1")) {
                                // 已绑定
                                StringUtils.realcard = accountManagement.realcard;
                                StringUtils.realname = accountManagement.realname;
                                StringUtils.agestatus = accountManagement.agestatus;
                                // Type 2 broadcasts activity_control with close_all 3 and closes.
                                // It then shows the anti-addiction dialog if either limit is 1,
                                // otherwise it completes the login.
                                if(StringUtils. antiAddictionType ==2){
                                    Intent intentnew = new Intent("activity_control");
                                    intentnew.putExtra("close_all", 3);
                                    XYRealNameActivity.this.sendBroadcast(intentnew);
                                    XYRealNameActivity.this.finish();
                                    if (verifyResult.playTimeLimit == 1 || verifyResult.curfewLimit == 1) {
                                        XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, verifyResult.antiAddictionLoginType, 2, verifyResult.playTimeLimit, verifyResult.curfewLimit, verifyResult.unsmzLimitLogin);
                                    } else {
                                        completeLogin();
                                    }
                                }else if(StringUtils. antiAddictionType ==1){
                                    // Type 1 shows the dialog only when a limit applies; the
                                    // screen closes either way.
                                    if (verifyResult.playTimeLimit == 1 || verifyResult.curfewLimit == 1) {
                                        XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, verifyResult.antiAddictionLoginType, 1, verifyResult.playTimeLimit, verifyResult.curfewLimit, verifyResult.unsmzLimitLogin);
                                    }
                                    XYRealNameActivity.this.finish();
                                }else if(StringUtils. antiAddictionType ==3){
                                    // Type 3 closes and hands verifyResult to PayHelper together
                                    // with the pending pay activity.
                                    XYRealNameActivity.this.finish();
                                    PayHelper.getInstance().handlePayResult(verifyResult,StringUtils.payActivity);
                                }else {
                                    //判断是否是0
                                    if (verifyResult.status.equals("0")) {
                                        // For status "0", the account-manager path records isbang
                                        // "1" and the login path may report success. Any other
                                        // status only closes the screen.
                                        if (StringUtils.isFromManger) {
                                            StringUtils.isbang = "1";
                                            StringUtils.init();
                                        } else {
                                            StringUtils.init();
                                            // Only a login still waiting gets the success; the
                                            // screen closes and the follow-up queries run either way.
                                            if (StringUtils.loginCallBack != null && !StringUtils.isLogined) {
                                                StringUtils.loginCallBack.success("0");
                                            }
                                        }
                                    }
                                    XYRealNameActivity.this.finish();
                                }
                                // After any verified branch, the remaining pay count and the
                                // online-time info are refreshed.
                                StringUtils.isRealName = true;
                                XYLoginCenter.instance().getSurPayNum(XYRealNameActivity.this, "");
                                XYLoginCenter.instance().getGameOnlineTimeInfo(XYRealNameActivity.this);
                            } else {
                                StringUtils.isRealName = false;
                            }
                            // init runs on every successful response, after the branch above.
                            StringUtils.init();
                        }

                    }


                });
    }

    //继续实名窗口
    public void showContinueRealNameDialog() {
        //创建继续实名对话框
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Same ordering as the switch dialog: show first, then size and content.
        dialog.show();
        //设置对话框大小
        if(ChannelConfig2.channelName.contains("liuyan")&&DeviceUtil.isLandscape(this)){
            Window window = dialog.getWindow();
            window.setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
        dialog.setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_select"));
        //根据id在布局中找到控件对象
        RelativeLayout bgLayout = dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "rl_dialog_back"));
        RelativeLayout contentLayout = dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_content_dialog"));
        TextView contentText = dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_content_dialog"));
        TextView okText = dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
        TextView cancelText = dialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));

        String bg = "xyyou2_bigdialogbackground.png";
        if(ChannelConfig2.channelName.contains("liuyan")&&!DeviceUtil.isLandscape(this)){
            bg="";
        }
        //设置对话框背景图片
        if(ChannelConfig2.channelName.contains("liuyan")&&DeviceUtil.isLandscape(this)){
            ViewStyleUtils.setViewSizeAndBackground(this,bgLayout,450,370,bg);
            contentLayout.setBackground(ViewStyleUtils.createViewDrawable(this,contentLayout, XYTheme.systemWidth, XYTheme.systemHeight,XYTheme.transparent,XYTheme.UIRadius));
        }else {
            ViewStyleUtils.setViewSizeAndBackground(this,bgLayout,XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight,bg);
            contentLayout.setBackground(ViewStyleUtils.createViewDrawable(this,contentLayout, XYTheme.systemWidth, XYTheme.systemHeight,XYTheme.backgroundColor,XYTheme.UIRadius));
        }

        // Here the ids match the names: 关闭 gives up verification, while 继续实名 dismisses and leaves
        // the form open.
        okText.setText("关闭");
        cancelText.setText("继续实名");
        ViewStyleUtils.setTextStyle(cancelText,XYTheme.buttonSize,XYTheme.buttonColor);
        cancelText.setBackground(ViewStyleUtils.createViewDrawable(this,cancelText,0,0,XYTheme.mainColor,XYTheme.UIRadius));
        okText.setBackground(ViewStyleUtils.createCornerDrawable(this,1,XYTheme.mainColor,"",XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(okText,XYTheme.buttonSize,XYTheme.mainColor);
        contentText.setText("应相关要求，必须完成实名认证才能进入游戏");
        ViewStyleUtils.setTextStyle(contentText,XYTheme.loginTipSize,XYTheme.primaryColor);
        //点击区域弹窗返回
        cancelText.setOnClickListener(v -> dialog.dismiss());
        okText.setOnClickListener(v -> {
            dialog.dismiss();
            // Reached only from the close button after its loginCallBack null check. It fails the
            // login, and preLogin runs while isHideLogin is true, so that call sees the flag set;
            // the flag is cleared right after.
            StringUtils.loginCallBack.fail();
            StringUtils.isHideLogin=true;
            StringUtils.isOneClickLogin = false;
            OneClickLoginHelper.getInstance().preLogin(this);
            StringUtils.isHideLogin=false;
            StringUtils.init();
            finish();
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int keyCode = event.getKeyCode();
        // Back is consumed for both down and up events, so it never closes this screen; other keys
        // dispatch normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
