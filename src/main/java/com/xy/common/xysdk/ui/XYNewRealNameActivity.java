/*
 * Shows a real-name verification form that collects a name and ID-card number, sends them to the
 * server, and then routes the user onward according to anti-addiction and payment state. Theme
 * colours and images come from the SDK settings, parsed once in applyTheme. A valid confirm tap
 * runs validateInput, then submitVerification, then saveRealNameInfo, then queryUserStatus. The
 * last of these reads the verifyResult stored by the first response to pick the next step:
 * complete the login, show an anti-addiction dialog, hand off to payment, or report success. The
 * close button branches on the same shared flags in StringUtils and resets them through
 * StringUtils.init().
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.RealNameStatus;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * The form is left only through its close or confirm paths, and most paths end in finish(). Much
 * of the behaviour depends on static flags in StringUtils that other screens set before opening it
 * and that this class clears afterwards.
 */
public class XYNewRealNameActivity extends BaseControlActivity {

    private TextView agreementText;
    private EditText nameInput;
    private RelativeLayout rootLayout;
    private EditText idCardInput;
    /**
     * Captured from the inputs in validateInput. They are used to build the verification request
     * and are then copied into StringUtils by saveRealNameInfo.
     */
    private String realName, idCard;
    private ImageView bgImage, confirmButton, nameBackground, idCardBackground, closeButton;
    /**
     * Colour hex values without the leading '#', split from a '|'-separated setting. Index 0
     * colours the notice text, 1 the clickable title span, and 2 the input text and hints. The
     * field stays null if the settings lookup throws.
     */
    private String[] fontColors;
    /**
     * Decoded response of the verification call. queryUserStatus's callback reads its limits and
     * status, so it must be set before that query is issued.
     */
    private RealNameStatus verifyResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_new_real_name"));

        // The order matters: applyTheme and bindListeners use the view fields that initViews
        // assigns, and applyTheme's size and colour calls overwrite the style set in initViews.
        initViews();
        applyTheme();
        bindListeners();
    }

    // The back key is swallowed so the dialog can only be left through its buttons
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Looks up every view by name through ResourceHelper rather than generated R ids, and gives
     * both inputs the theme's default text size and colour.
     */
    private void initViews() {
        bgImage = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_bg_newrealnameActivity"));
        agreementText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_xieyi_newrealnameActivity"));
        nameInput = (EditText) findViewById(ResourceHelper.getResourceId(this, "id", "xy_et_name_newrealnameActivity"));
        idCardInput = (EditText) findViewById(ResourceHelper.getResourceId(this, "id", "xy_et_idcard_newrealnameActivity"));
        nameBackground = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_namebg_newrealnameActivity"));
        idCardBackground = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_idcardbg_newrealnameActivity"));
        confirmButton = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_confirm_newrealnameActivity"));
        closeButton = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_close_newrealnameActivity"));
        rootLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_layout_newrealname"));

        ViewStyleUtils.setTextStyle(nameInput, XYTheme.accountSize, XYTheme.enterTextColor);
        ViewStyleUtils.setTextStyle(idCardInput, XYTheme.accountSize, XYTheme.enterTextColor);
    }

    /**
     * Every settings-driven step is wrapped or null-checked, so a missing or malformed setting
     * only leaves a default look. The one exception is the root background, which parses
     * XYTheme.tipDialogColor unguarded.
     */
    private void applyTheme() {
        try {
            // For example, "333333|ff6600|999999" yields three entries, and "#" + fontColors[0]
            // becomes "#333333". A null settings object or a short array throws into the catch, so
            // the text keeps its default colour.
            fontColors = XYSdkPresenter.getSettings(this).realname_auth_font_color.split("\\|");
            agreementText.setTextColor(Color.parseColor("#" + fontColors[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        rootLayout.setBackgroundColor(Color.parseColor(XYTheme.tipDialogColor));

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("根据《国家新闻出版署关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》，请您完成实名认证后再游戏。");

        // Span range 2 to 37 (end exclusive) covers characters 2 through 36 of the notice. That is
        // the bracketed notice title, including both the 《 and 》 marks, so only that part opens
        // the agreement screen with code "5".
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYNewRealNameActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "5"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                try {
                    // Runs on every redraw. If fontColors is null or has fewer than two entries
                    // the exception is caught, and the link keeps the paint's current colour
                    // without an underline.
                    ds.setColor(Color.parseColor("#" + fontColors[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ds.setUnderlineText(false);
            }
        }, 2, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is required for the ClickableSpan to receive taps. The transparent
        // highlight set below hides the press highlight on the link.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setText(spannableStringBuilder);

        // Landscape uses smaller sizes (11sp notice, 12sp inputs) than portrait (14sp, 16sp).
        if (StringUtils.getOrentaionLandscape(this)) {
            agreementText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);

            nameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            idCardInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            agreementText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            nameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            idCardInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        agreementText.setHighlightColor(Color.TRANSPARENT);

        nameInput.setHint("请填写真实姓名");
        idCardInput.setHint("请输入18位身份证号");
        // Text and hint share colour index 2. Any parse failure leaves both inputs with the theme
        // colour from initViews.
        try {
            nameInput.setTextColor(Color.parseColor("#" + fontColors[2]));
            nameInput.setHintTextColor(Color.parseColor("#" + fontColors[2]));

            idCardInput.setTextColor(Color.parseColor("#" + fontColors[2]));
            idCardInput.setHintTextColor(Color.parseColor("#" + fontColors[2]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each image is loaded only when its URL setting is present. The input-background image is
        // shared by both field backgrounds.
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).realname_auth_icon)) {
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).realname_auth_icon).into(bgImage);
        }
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).realname_auth_confirm_icon)) {
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).realname_auth_confirm_icon).into(confirmButton);
        }
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).realname_auth_input_icon)) {
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).realname_auth_input_icon).into(nameBackground);
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).realname_auth_input_icon).into(idCardBackground);
        }
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).realname_auth_close_icon)) {
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).realname_auth_close_icon).into(closeButton);
        }
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1, 2 and 3 mark that an anti-addiction or payment flow opened this screen;
                // type 0 is the plain login or account-management path in the else branch.
                if (StringUtils.antiAddictionType == 1 || StringUtils.antiAddictionType == 3 || StringUtils.antiAddictionType == 2) {
                    // When both flags are 1, closing lets the user through unverified. The login
                    // is completed if it had not happened yet, and any pending payment is
                    // resolved.
                    if (StringUtils.antiAddictionLoginType == 1 && StringUtils.unsmz_limit_login == 1) {
                        // finish() only schedules the close, so completeLogin and the payment
                        // handling below still run in this click.
                        finish();
                        if (!StringUtils.isLogined)  {
                            StringUtils.isOpenisclick = false;
                            completeLogin();
                        }
                        if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {
                            StringUtils.ispayAntiAddiction = false;
                            StringUtils.isPayAction = false;
                            StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                            // Payment outcome on close: pay_smz "3" with realnamerules 2, or
                            // pay_smz "2", closes the payment screen; any other setting resumes
                            // the payment through continuePay.
                            if (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "3") && StringUtils.realnamerules == 2) {
                                StringUtils.payActivity.finish();
                            } else if (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "2")) {
                                StringUtils.payActivity.finish();
                            } else {
                                XYPayDialogActivity.continuePay();
                            }
                        }
                        // Reset so later openings do not reuse this flow type.
                        StringUtils.antiAddictionType = 0;
                    } else if (StringUtils.ispayAntiAddiction && StringUtils.payActivity != null) {
                        StringUtils.ispayAntiAddiction = false;
                        StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                        finish();
                        StringUtils.isPayAction = false;
                        if (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "3") && StringUtils.realnamerules == 2) {
                            StringUtils.payActivity.finish();
                        } else if (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "2")) {
                            StringUtils.payActivity.finish();
                        } else {
                            XYPayDialogActivity.continuePay();
                        }
                        StringUtils.antiAddictionType = 0;
                    } else {
                        // Neither an allowed login nor a pending payment applies, so the user is
                        // only offered switching accounts; the form stays open.
                        showSwitchAccountDialog();
                    }
                    // Checked after every type 1 to 3 branch, so this path always closes the form
                    // as well.
                    if (StringUtils.isAminorID) {
                        StringUtils.isAminorID = false;
                        finish();
                    }
                } else {
                    // Both inputs are hidden explicitly because either one may hold the keyboard.
                    KeyboardUtils.hideSoftInput(nameInput, XYNewRealNameActivity.this);
                    KeyboardUtils.hideSoftInput(idCardInput, XYNewRealNameActivity.this);
                    // With no login callback there is nobody to notify, so the form closes at
                    // once. The return also skips the init() at the end of the handler.
                    if (StringUtils.loginCallBack == null) {
                        finish();
                        return;
                    }

                    if (StringUtils.isAminorID) {
                        StringUtils.isAminorID = false;
                        finish();
                        return;
                    }
                    // A real-name check required by payment (pay_smz "2") that was closed counts
                    // as a failed login.
                    if (XYSdkPresenter.getSettings(XYNewRealNameActivity.this) != null && TextUtils.equals(XYSdkPresenter.getSettings(XYNewRealNameActivity.this).pay_smz, "2") && StringUtils.isPayAction) {
                        StringUtils.openisclick(XYNewRealNameActivity.this, "1", XYSdkPresenter.userInfo.id, "pay_realname_close_click", "1");
                        StringUtils.isPayAction = false;
                        StringUtils.loginCallBack.fail();
                    } else if (TextUtils.equals(XYSdkPresenter.userInfo.status, "3") && !StringUtils.isFromManger) {
                        StringUtils.loginCallBack.success("0");
                    } else if (TextUtils.equals(XYSdkPresenter.userInfo.status, "2")) {
                        // Status "2" requires verification, so the form stays open behind the
                        // dialog, and the early return skips init() and finish().
                        showMustVerifyDialog();
                        return;
                    }
                    // Clears the shared flags before closing. The init() after the branches then
                    // runs a second time.
                    StringUtils.init();
                    finish();

                }
                // Reached by every type 1 to 3 branch and by the else branch unless it returned
                // early.
                StringUtils.init();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateInput();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with an error toast. Only a name accepted
     * by StringUtils.isLegalName and an ID of 15 to 18 characters reach the request.
     */
    private void validateInput() {
        realName = nameInput.getText().toString();
        idCard = idCardInput.getText().toString();

        if (TextUtils.isEmpty(realName) || !StringUtils.isLegalName(realName)) {
            ToastUtils.show(this, "请输入正确的姓名", ToastUtils.TYPE_ERROR);
            return;
        }

        if (TextUtils.isEmpty(idCard)) {
            ToastUtils.show(this, "请输入正确的身份证号码", ToastUtils.TYPE_ERROR);
            return;
        }

        // Only the length is checked here: "11010519491231002X" (18 chars) passes, and a
        // 14-character entry is rejected.
        if (idCard.length() < 15 || idCard.length() > 18) {
            ToastUtils.show(this, "请输入正确的身份证号码", ToastUtils.TYPE_ERROR);
            return;
        }

        // The request is only queued here, so the keyboard closes while it is still in flight.
        submitVerification();
        StringUtils.closeSoftKeyboard(this);
    }

    /**
     * Stores the submitted values globally before the status query, which may later overwrite them
     * with the server's stored values.
     */
    private void saveRealNameInfo() {
        StringUtils.realcard = idCard;
        StringUtils.realname = realName;
        StringUtils.isRealName = true;

        queryUserStatus();
    }

    private void submitVerification() {
        // Repeated taps are dropped so the same verification is not sent twice.
        if (isFastClick()) return;

        // Plain key=value pairs joined with '&'. behavior_type is "2" for a registered user and
        // "1" otherwise, and StringUtils.AESencryption turns them into the final request URL.
        StringBuilder params = new StringBuilder()
                .append("account=" + XYSdkPresenter.userInfo.account)
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&name=" + realName)
                .append("&behavior_type=" + (XYSdkPresenter.userInfo.isRegistered() ? "2" : "1"))
                .append("&idNumber=" + idCard);

        String requestUrl = StringUtils.AESencryption(this, params, "https://api.sdk.example/sdkv3/profile/userVerified");
        Soul.get(requestUrl)
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> commonBean = response.body();
                        // Only a successful body is decrypted. A failure just toasts the server
                        // message and leaves the form open for another attempt.
                        if (response.body().isSuccess()) {
                            if (StringUtils.isOpenisclick) {
                                StringUtils.isOpenisclick = false;
                            }
                            ToastUtils.show(XYNewRealNameActivity.this, response.body().msg, ToastUtils.TYPE_SUCCESS);
                            EncryptedResult encryptedResult = commonBean.result;
                            // The result carries encrypted data together with the key that
                            // decrypts it, and the plain text is JSON for RealNameStatus.
                            String infos = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);

                            LogUtils.debug("====info" + infos);

                            Gson gson = new Gson();
                            verifyResult = gson.fromJson(infos, RealNameStatus.class);

                            // Updates the session user so later checks, such as the close
                            // handler's status tests, see the verified state.
                            XYSdkPresenter.userInfo.status = verifyResult.status;
                            if (!TextUtils.isEmpty(verifyResult.source)) {
                                if (TextUtils.equals("reg", verifyResult.source)) {
                                    XYSdkPresenter.userInfo.isreg = "1";
                                }
                            }
                            StringUtils.unsmz_limit_login = verifyResult.unsmzLimitLogin;
                            StringUtils.antiAddictionLoginType = verifyResult.antiAddictionLoginType;
                            // The status query is issued here, before the isAminorID exit below,
                            // so it is already on its way when the form closes early.
                            saveRealNameInfo();
                            if (StringUtils.isAminorID) {
                                StringUtils.isAminorID = false;
                                XYLoginCenter.instance().hideTouristsToast();
                                finish();
                                return;
                            }
                            XYLoginCenter.instance().hideTouristsToast();

                        }else {
                            ToastUtils.show(XYNewRealNameActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                        }
                    }
                });
    }

    /**
     * Finishes a login that had been waiting for real-name verification. It marks the session as
     * logged in and broadcasts close_all 2 to "activity_control" receivers. The game's login
     * callback fires 500 ms later on the calling thread's looper, because new Handler() binds to
     * the current thread.
     */
    private void completeLogin() {
        String displayName = !TextUtils.isEmpty(XYSdkPresenter.userInfo.uname) ? XYSdkPresenter.userInfo.uname : XYSdkPresenter.userInfo.account;
        try {
            // Any failure here only skips the welcome toast.
            ToastUtils.show(StringUtils.gameActivity, displayName + "，欢迎登录！");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Side calls to the login centre happen before isLogined is set, and the success callback
        // is delayed to run after them.
        XYLoginCenter.instance().getPayUser(XYNewRealNameActivity.this, XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.from);
        XYLoginCenter.instance().loginPending = false;
        StringUtils.isLogined = true;

        Intent intent = new Intent("activity_control");
        intent.putExtra("close_all", 2);
        sendBroadcast(intent);
        if (StringUtils.isLoginShowWindow) {
            XYLoginCenter.instance().isShowWindow(StringUtils.gameActivity, "2");
        }
        XYLoginCenter.instance().loginMultiple(XYNewRealNameActivity.this, XYSdkPresenter.userInfo);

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
     * Asks whether to leave this account. 确定 logs out and closes this form and any payment screen;
     * 取消 only dismisses the dialog.
     */
    public void showSwitchAccountDialog() {
        AlertDialog switchDialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because AlertDialog builds its own content when first
        // shown, which would replace a layout set earlier.
        switchDialog.show();

        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            switchDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
        switchDialog.setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_select"));

        TextView titleTextView = (TextView) switchDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_content_dialog"));
        // The view under the ok id is labelled 取消 and only dismisses, while the view under the
        // cancel id is labelled 确定 and performs the switch.
        TextView cancelButton = (TextView) switchDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
        TextView confirmButton = (TextView) switchDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));
        RelativeLayout dialogRoot = (RelativeLayout) switchDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "rl_dialog_back"));
        RelativeLayout dialogContent = (RelativeLayout) switchDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_content_dialog"));

        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            switchDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
        // A matching channel in portrait gets no image ("") and theme sizes. In landscape it gets
        // a fixed 450x370 size with the image and a transparent content area. Every other case
        // uses theme sizes, the image and the theme background colour.
        String bg = (ChannelConfig2.channelName.contains("liuyan") && !DeviceUtil.isLandscape(this)) ? "" : "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            ViewStyleUtils.setViewSizeAndBackground(this,dialogRoot,450,370,bg);
            dialogContent.setBackground(ViewStyleUtils.createViewDrawable(this, dialogContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setViewSizeAndBackground(this,dialogRoot,XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight,bg);
            dialogContent.setBackground(ViewStyleUtils.createViewDrawable(this, dialogContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        cancelButton.setText("取消");
        confirmButton.setText("确定");
        ViewStyleUtils.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        confirmButton.setBackground(ViewStyleUtils.createViewDrawable(this, confirmButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        cancelButton.setBackground(ViewStyleUtils.createCornerDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.mainColor);

        titleTextView.setText("确定切换其他账号？");

        // loginType 1 is set before logout so the login centre sees it. The payment screen is
        // closed too because the user is leaving the account.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.loginType = 1;
                switchDialog.dismiss();
                XYLoginCenter.instance().logout(XYNewRealNameActivity.this);
                finish();
                if (StringUtils.isOpenisclick) {
                    StringUtils.isOpenisclick = false;
                }
                Activity activity = StringUtils.payActivity;
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the account's stored real-name record after a successful verification. Only when the
     * record shows it is bound (isbang "1") does it copy the stored name, ID and age status and
     * pick the next screen by antiAddictionType. Otherwise it just clears isRealName.
     */
    public void queryUserStatus() {
        StringBuilder params = new StringBuilder()
                .append("bd_vid=" + StringUtils.bdVid)
                .append("&design_id=" + StringUtils.desginId)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&uid=" + XYSdkPresenter.userInfo.id);
        String requestUrl = StringUtils.AESencryption(this, params, "https://api.sdk.example/sdkv3/profile/getUserStatus");
        Soul.get(requestUrl).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, XYNewRealNameActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> commonBean = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = commonBean.result;
                    String infos = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                    Gson gson = new Gson();

                    // The decrypted JSON maps onto XY2AccountManagement, and isbang "1" marks a
                    // bound real-name record.
                    XY2AccountManagement accountManagement = gson.fromJson(infos, XY2AccountManagement.class);

                    //如果已实名
                    if (TextUtils.equals(accountManagement.isbang, "1")) {
                        StringUtils.realcard = accountManagement.realcard;
                        StringUtils.realname = accountManagement.realname;
                        StringUtils.agestatus = accountManagement.agestatus;
                        // Type 2 is a login blocked by anti-addiction. It closes other screens
                        // with close_all 3, then either shows the limit dialog (mode 2) when
                        // play-time or curfew limits apply, or completes the login.
                        if (StringUtils.antiAddictionType == 2) {
                            Intent intent = new Intent("activity_control");
                            intent.putExtra("close_all", 3);
                            sendBroadcast(intent);
                            finish();
                            if (verifyResult.playTimeLimit == 1 || verifyResult.curfewLimit == 1) {
                                XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, verifyResult.antiAddictionLoginType, 2,verifyResult.playTimeLimit,verifyResult.curfewLimit,verifyResult.unsmzLimitLogin);
                            } else {
                                completeLogin();
                            }
                        } else if (StringUtils.antiAddictionType == 1) {
                            if (verifyResult.playTimeLimit == 1 || verifyResult.curfewLimit == 1) {
                                XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, verifyResult.antiAddictionLoginType, 1,verifyResult.playTimeLimit,verifyResult.curfewLimit,verifyResult.unsmzLimitLogin);
                            }
                            finish();
                        } else if (StringUtils.antiAddictionType == 3) {
                            // Type 3 passes the verification result to PayHelper together with the
                            // waiting payment screen.
                            finish();
                            PayHelper.getInstance().handlePayResult(verifyResult, StringUtils.payActivity);
                        } else {
                            // Plain path: status "0" from account management marks the account
                            // bound; otherwise the login callback gets success("0").
                            if (verifyResult.status.equals("0")) {
                                if (StringUtils.isFromManger) {
                                    StringUtils.isbang = "1";
                                    StringUtils.init();
                                } else {
                                    StringUtils.init();
                                    // Both returns skip finish() and the calls after the branch,
                                    // so with no callback or an existing login the form stays open
                                    // and isRealName is not set here.
                                    if (StringUtils.loginCallBack == null) {
                                        return;
                                    }
                                    if (StringUtils.isLogined) {
                                        return;
                                    }
                                    StringUtils.loginCallBack.success("0");
                                }
                            }
                            finish();
                        }
                        // Runs for every bound branch except those early returns, then refreshes
                        // the payment count and online-time info for the verified account.
                        StringUtils.isRealName = true;
                        XYLoginCenter.instance().getSurPayNum(XYNewRealNameActivity.this, "");
                        XYLoginCenter.instance().getGameOnlineTimeInfo(XYNewRealNameActivity.this);
                    } else {
                        StringUtils.isRealName = false;
                    }
                    StringUtils.init();
                }
            }
        });
    }

    /**
     * Shown when a status-2 user closes the form: 继续实名 only dismisses, leaving the form open,
     * while 关闭 fails the login and closes everything. The message falls back to a built-in notice.
     */
    public void showMustVerifyDialog() {
        AlertDialog mustRealNameVerifyDialog = new AlertDialog.Builder(this).create();
        mustRealNameVerifyDialog.show();
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            mustRealNameVerifyDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450), DensityUtils.dp2px(this, 370));
        }
        mustRealNameVerifyDialog.setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_select"));
        RelativeLayout dialogRoot = (RelativeLayout) mustRealNameVerifyDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "rl_dialog_back"));
        RelativeLayout dialogContent = (RelativeLayout) mustRealNameVerifyDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_content_dialog"));
        TextView messageTextView = (TextView) mustRealNameVerifyDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_content_dialog"));
        TextView closeButton = (TextView) mustRealNameVerifyDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
        TextView confirmButton = (TextView) mustRealNameVerifyDialog.getWindow().findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));

        // Falls back to the built-in notice when the settings or their text are missing.
        messageTextView.setText(XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(this).realname_auth_content) ? "应相关要求，必须完成实名认证才能进入游戏" : XYSdkPresenter.getSettings(this).realname_auth_content);

        // Same size and background choice as in showSwitchAccountDialog.
        String bg = (ChannelConfig2.channelName.contains("liuyan") && !DeviceUtil.isLandscape(this)) ? "" : "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            ViewStyleUtils.setViewSizeAndBackground(this,dialogRoot,450,370,bg);
            dialogContent.setBackground(ViewStyleUtils.createViewDrawable(this, dialogContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setViewSizeAndBackground(this,dialogRoot,XYTheme.bigdialogbackgroundColorWidth,XYTheme.bigdialogbackgroundColorHeight,bg);
            dialogContent.setBackground(ViewStyleUtils.createViewDrawable(this, dialogContent, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        confirmButton.setText("继续实名");
        ViewStyleUtils.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        confirmButton.setBackground(ViewStyleUtils.createViewDrawable(this, confirmButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
        closeButton.setBackground(ViewStyleUtils.createCornerDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
        ViewStyleUtils.setTextStyle(closeButton, XYTheme.buttonSize, XYTheme.mainColor);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mustRealNameVerifyDialog.dismiss();
            }
        });


        ViewStyleUtils.setTextStyle(messageTextView, XYTheme.loginTipSize, XYTheme.primaryColor);
        closeButton.setText("关闭");
        // Only reached from the close handler after it has checked loginCallBack for null, so
        // fail() here has a callback to report to.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mustRealNameVerifyDialog.dismiss();
                StringUtils.loginCallBack.fail();
                // isHideLogin is true only around preLogin, so the one-click login preparation
                // runs with the login UI hidden; it is cleared right after.
                StringUtils.isHideLogin = true;
                StringUtils.isOneClickLogin = false;
                OneClickLoginHelper.getInstance().preLogin(XYNewRealNameActivity.this);
                StringUtils.isHideLogin = false;
                StringUtils.init();
                finish();
            }
        });
    }
}
