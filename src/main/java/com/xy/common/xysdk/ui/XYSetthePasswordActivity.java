/*
 * Runs a multi-step screen that either sets a first password or changes an existing one. onCreate
 * binds and styles the views, then picks one of two paths from the "isetpass" extra: confirming
 * the bound phone with an SMS code, or choosing between the original password and the secure
 * phone. Click handlers move between steps through goToStep/showStep, which push step ids onto
 * stepHistory; the back icon and back key pop that stack and replay the earlier step with isBack
 * set. Each request sends an AES-wrapped query string and decrypts the reply, and verifyId is
 * carried from each verification into the final password submission. After a successful change the
 * new credentials are saved, the account flags in StringUtils are refreshed, and a relogin dialog
 * is offered.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.common.xysdk.widget.MaxLengthInputFilter;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 设置密码、重置密码页面
 */

public class XYSetthePasswordActivity extends BaseControlActivity {

    /**
     * The image and layout fields below are all bound by resource name in onCreate and are
     * non-null only after it runs, so no method that touches them may be called earlier.
     */
    private ImageView backIcon, closeIcon, phoneIcon, showPasswordIcon, passwordOptionIcon, passwordOptionBackIcon, phoneOptionIcon, phoneOptionBackIcon, itemCheckIcon, itemCheckIconOne;
    private LinearLayout tileBgLayout,validationPhoneLayout, inputCodeLayout, setNewPasswordLayout, changeOptionsLayout, secureCellPhoneLayout;
    private RelativeLayout backgroundLayout, inputBoxBg, securityLevelLayout, changePasswordOptionLayout, changePhoneOptionLayout,itemLayout,itemLayoutOne;
    private Button bindPhoneButton, sendCodeButton, completeButton, confirmButton,secureCellPhoneButton;
    private EditText passwordEdit;
    private XY_CodeView codeView;
    private TextView titleText, boundPhoneText, loginPhoneText, codePhoneText, originalPasswordText, newPasswordLabel,
            safetyExplainText, secureCellPhoneText, changeOptionsPasswordText, dialogCancelText, dialogOkText, dialogContentText,itemText,itemTextOne,phoneVerificationText;
    private View setTheDivider, loginPhoneDivider;
    private TextView codeSentText, securityLevelText ,authModeText;
    private TextView securityLevelLowText, securityLevelMidText, securityLevelHighText, securityLevelExplainText;
    /**
     * Records whether passwordEdit currently shows plain text. showStep sets it on each step and
     * the eye icon handler flips it, so the flag and the transformation method must always be
     * changed together or the icon will invert.
     */
    private boolean passwordVisible;
    /**
     * Set only in onCreate on the change path, when the secure phone number is non-null and
     * non-empty. It decides whether the secure-phone option opens step 3 and what step 20
     * displays.
     */
    private boolean phoneBound = false;
    /**
     * The number that codes are sent to and checked against. onCreate replaces the initial empty
     * string with StringUtils.pwdPhone on the change path or StringUtils.bindPhone on the set
     * path, so it can become null; only the change path checks for that.
     */
    private String phone = "";
    /**
     * inputCode is the last code read by completeButton. verifyId starts from sendMobileCode, is
     * replaced by the verifyCode and verifyPwd replies, and is sent with pwdEdit. password is the
     * trimmed passwordEdit text captured by confirmButton and read by every request and save
     * method.
     */
    private String inputCode,verifyId,password;
    private Context context;
    private AlertDialog dialog;
    /**
     * The type of the last code request, reused by the resend button and handed to showCode. It
     * stays 0 until sendVerifyCode first runs.
     */
    private int codeType;
    /**
     * Stack of visited step ids. onCreate pushes 20 first, and both back handlers pop only while
     * more than one entry remains, so the list is never empty when showStep reads its top.
     */
    private ArrayList<Integer> stepHistory = new ArrayList<>();
    // The space-stripping watcher of the original-password step, replaced on each visit.
    private TextWatcher spaceWatcher;

    /**
     * Saves the account after a password change when the account is not of type "0". It returns
     * without changing anything if the account is empty or the presenter has no autotoken.
     * Otherwise it writes the new token, account and type "1" into the shared userInfo, stores a
     * LoginRecord stamped with the current time, and refreshes the account status.
     */
    private void saveSmsLoginInfo(String account,String token) {
        if (TextUtils.isEmpty(account)){
            return;
        }

        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.autotoken)){
            return;
        }

        XYSdkPresenter.userInfo.token = token;
        XYSdkPresenter.userInfo.account = account;
        XYSdkPresenter.userInfo.type = "1";
        if (!TextUtils.equals("1", "3")) {
            AccountStore accountStore = new AccountStore(context);
            // The record holds the password field, which is the new password confirmButton just
            // captured, together with the user id, token, type and autotoken from userInfo.
            LoginRecord loginRecord = new LoginRecord(XYSdkPresenter.userInfo.account, password, System.currentTimeMillis(), XYSdkPresenter.userInfo.id,
                    XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
            loginRecord.setAutoToken(XYSdkPresenter.userInfo.autotoken);
            accountStore.save(loginRecord);

            XYSdkPresenter.userInfo.password = password;
        }

        // Reloads the flags in StringUtils so that other screens see the password as set after the
        // change.
        fetchUserStatus();
    }

    /**
     * Saves the account after a password change for type "0" accounts. It writes the token,
     * account and type into userInfo, then persists a LoginRecord. Both the stored record and the
     * final userInfo.password use the password field captured by confirmButton, not the password
     * parameter, which is overwritten at the end.
     */
    private void savePasswordLoginInfo(String account, String password,String token) {
        XYSdkPresenter.userInfo.token = token;
        XYSdkPresenter.userInfo.account = account;
        XYSdkPresenter.userInfo.password = password;
        XYSdkPresenter.userInfo.type = "0";

        if (!TextUtils.equals("0", "3")) {
            AccountStore accountStore = new AccountStore(context);
            LoginRecord loginRecord = new LoginRecord(XYSdkPresenter.userInfo.account, this.password, System.currentTimeMillis(), XYSdkPresenter.userInfo.id,
                    XYSdkPresenter.userInfo.token, XYSdkPresenter.userInfo.type);
            loginRecord.setAutoToken(XYSdkPresenter.userInfo.autotoken);
            accountStore.save(loginRecord);

            XYSdkPresenter.userInfo.password = this.password;
        }

        fetchUserStatus();
    }

    /**
     * Asks the getUserStatus endpoint for the account's flags and copies them into static fields
     * on StringUtils. The query carries bd_vid, design_id, token and uid, and AESencryption builds
     * the request URL from it and the endpoint. Nothing shows a loading dialog and nothing awaits
     * the result, so callers keep going while the request is in flight.
     */
    private void fetchUserStatus() {
        StringBuilder param = new StringBuilder().append("bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId).append("&token=" + XYSdkPresenter.userInfo.token).append("&uid=" + XYSdkPresenter.userInfo.id);
        String url = StringUtils.AESencryption(XYSetthePasswordActivity.this, param, "https://www.gameportal.example/sdkv3/profile/getUserStatus");
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, XYSetthePasswordActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> resp = response.body();
                // Only a success reply updates the flags. On a failure reply StringUtils keeps its
                // previous values and the user sees nothing.
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = resp.result;
                    // The reply carries its own key next to the encrypted data, and the decrypted
                    // text is JSON in the shape of XY2AccountManagement.
                    String result = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                    Gson gson = new Gson();
                    XY2AccountManagement status = gson.fromJson(result, XY2AccountManagement.class);
                    // The three phone fields feed onCreate: bindPhone is used on the set path,
                    // pwdPhone on the change path, and loginMobile is stored as loginPhone.
                    StringUtils.bindPhone = status.bindPhone;
                    StringUtils.pwdPhone = status.pwdPhone;
                    StringUtils.loginPhone = status.loginMobile;

                    // isetpass is the flag that step 20 reads to decide between the change page
                    // and the set page.
                    StringUtils.ismodify = status.ismodify;
                    StringUtils.isetpass = status.isetpass;
                    StringUtils.isbang = status.isbang;
                    StringUtils.islogin = status.islogin;

                }
            }
        });
    }


    /**
     * @param step 0:输入短信验证码；1:设置新密码；2:原密码验证；3:密保手机验证；20:初始页面
     */
    protected void goToStep(int step) {
        // Forward navigation. The step is pushed onto stepHistory unless it is already on top.
        showStep(step, false);
    }

    /**
     * Shows one step by switching layout visibility and the title text. The title doubles as the
     * step marker that confirmButton and the back icon compare. When isBack is false the step is
     * pushed unless it equals the top: with history [20,2], showStep(2,false) leaves it unchanged
     * and showStep(1,false) makes it [20,2,1]. When isBack is true the caller has already popped.
     * Each case hides only certain layouts, so what stays visible depends on the step shown
     * before.
     */
    protected void showStep(int step, boolean isBack) {
        if (!isBack) {
            // Reading size()-1 is valid because the list always holds at least the 20 pushed in
            // onCreate.
            int lastStep = stepHistory.get(stepHistory.size() - 1);
            LogUtils.log("config : " + step + "    i : " + lastStep);
            if (lastStep != step) {
                LogUtils.log("add : " + step);
                stepHistory.add(step);
            }
        } else {
            LogUtils.log("isBack : " + step);
        }

        switch (step) {
            case 0:
                // Step 0 is the SMS code entry. It is reached after sendMobileCode succeeds, or by
                // going back from step 1.
                inputCodeLayout.setVisibility(View.VISIBLE);
                titleText.setText("输入短信验证码");
                codePhoneText.setText(StringUtils.getPhone(phone));
                if (!isBack) {
                    inputCodeLayout.setVisibility(View.VISIBLE);
                    titleText.setText("输入短信验证码");
                    secureCellPhoneLayout.setVisibility(View.GONE);
                    // Cancelling before starting restarts the 60-second countdown from the top
                    // even if one is already running, which keeps sendCodeButton disabled for a
                    // full minute after each send.
                    resendTimer.cancel();
                    resendTimer.start();
                    codeView.setFocus(0);

                    validationPhoneLayout.setVisibility(View.GONE);
                } else {
                    // Going back to this step clears the typed digits and closes the code
                    // keyboard. The countdown keeps running rather than restarting.
                    codeView.clearCode();
                    codeView.hideInput();
                    setNewPasswordLayout.setVisibility(View.GONE);
                }
                break;
            case 1:
                // Step 1 is the new-password form. It follows both a verified SMS code and a
                // verified original password.
                titleText.setText("请设置新密码");
                setNewPasswordLayout.setVisibility(View.VISIBLE);
                codeView.hideInput();
                if (!isBack) {
                    // A forward visit starts with the password visible and the field empty, and it
                    // relabels the form that step 2 set up for the original password.
                    passwordVisible = true;
                    showPasswordIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou3_eyesopen.png"));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordEdit.setFocusable(true);
                    passwordEdit.setFocusableInTouchMode(true);
                    passwordEdit.requestFocus();
                    setPasswordHint("支持6~20位数字字母符号");
                    newPasswordLabel.setText("新密码");
                    passwordEdit.setText("");
                    securityLevelLayout.setVisibility(View.VISIBLE);

                    // Type "1" accounts show uname when it is non-empty and fall back to account;
                    // every other type shows account. returnToLogin uses the same choice to refill
                    // the login account.
                    if (TextUtils.equals(XYSdkPresenter.userInfo.type, "1")) {
                        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)) {
                            originalPasswordText.setText("登录账号 : " + XYSdkPresenter.userInfo.uname);
                        } else {
                            originalPasswordText.setText("登录账号 : " + XYSdkPresenter.userInfo.account);
                        }
                    } else {
                        originalPasswordText.setText("登录账号 : " + XYSdkPresenter.userInfo.account);
                    }

                    inputCodeLayout.setVisibility(View.GONE);
                    // Binds the low, mid and high strength labels to passwordEdit on every forward
                    // visit to this step.
                    ViewStyleUtils.bindPasswordStrength(XYSetthePasswordActivity.this, passwordEdit, securityLevelLowText, securityLevelMidText, securityLevelHighText, securityLevelExplainText);
                }
                break;
            case 2:
                // Step 2 asks for the original password and reuses the same EditText as step 1.
                titleText.setText("输入原密码");
                // The watcher from an earlier visit is removed before a new one is added, so only
                // one space-stripping watcher is attached at any time. It stays attached after
                // leaving step 2, so spaces are stripped on step 1 as well.
                passwordEdit.removeTextChangedListener(spaceWatcher);
                passwordEdit.addTextChangedListener(spaceWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // 去除输入中的空格
                        if (s.toString().contains(" ")) {
                            String[] parts = s.toString().split(" ");
                            String joined = "";
                            for (int i = 0; i < parts.length; i++) {
                                joined += parts[i];
                            }
                            passwordEdit.setText(joined);
                            passwordEdit.setSelection(start);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                // Clearing the field means a password typed on another step never reaches
                // verifyPwd.
                passwordEdit.setText("");
                showPasswordIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou3_eyesclosed.png"));
                // Both branches mask the field and show the same labels. The forward branch also
                // hides the options and code layouts that may be showing from step 20 or step 3.
                if (isBack) {
                    securityLevelLayout.setVisibility(View.GONE);
                    setNewPasswordLayout.setVisibility(View.VISIBLE);
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    originalPasswordText.setText("原密码验证通过后即可设置新密码");
                    newPasswordLabel.setText("原密码");
                    setPasswordHint("请输入当前登录密码");
                } else {
                    setNewPasswordLayout.setVisibility(View.VISIBLE);
                    passwordVisible = false;
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    originalPasswordText.setText("原密码验证通过后即可设置新密码");
                    newPasswordLabel.setText("原密码");
                    setPasswordHint("请输入当前登录密码");
                    securityLevelLayout.setVisibility(View.GONE);
                    changeOptionsLayout.setVisibility(View.GONE);
                    inputCodeLayout.setVisibility(View.GONE);
                }
                break;
            case 3:
                // Step 3 is secure-phone verification. Its button sends a code, and step 0 is then
                // shown over it.
                secureCellPhoneLayout.setVisibility(View.VISIBLE);

                titleText.setText("密保手机验证");
                // Coming back from the code step hides the code layout and clears its digits, so a
                // new send starts with empty input.
                if (isBack) {
                    inputCodeLayout.setVisibility(View.GONE);
                    codeView.clearCode();
                    codeView.hideInput();
                } else {
                    changeOptionsLayout.setVisibility(View.GONE);
                    inputCodeLayout.setVisibility(View.GONE);
                }
                break;
            // Step 20 is the starting page, rebuilt from StringUtils.isetpass. That flag can
            // differ from the intent extra onCreate used once fetchUserStatus has run.
            case 20:
                if (StringUtils.isetpass.equals("1")) {
                    titleText.setText("修改密码");
                    changeOptionsLayout.setVisibility(View.VISIBLE);
                    secureCellPhoneLayout.setVisibility(View.GONE);
                    setNewPasswordLayout.setVisibility(View.GONE);
                    if (!phoneBound) {
                        // The span colours the text from index 4 to its end, 11 characters in all:
                        // the four-character label plus "  (未设置)".
                        SpannableStringBuilder builder = new SpannableStringBuilder("密保手机  (未设置)");
                        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(XYTheme.supportColor));
                        builder.setSpan(redSpan, 4, "密保手机  (未设置)".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        loginPhoneText.setText(builder);
                    } else {
                        // With a bound phone the masked number fills the first selectable item,
                        // which is shown, and the second item is hidden with GONE.
                        itemText.setText(StringUtils.getPhone(phone));
                        itemLayout.setVisibility(View.VISIBLE);
                        itemLayoutOne.setVisibility(View.GONE);

                    }
                } else {
                    titleText.setText("设置密码");
                    validationPhoneLayout.setVisibility(View.VISIBLE);
                    inputCodeLayout.setVisibility(View.GONE);
                }
                // Leaving for the starting page closes the code keyboard and empties the password
                // field.
                codeView.hideInput();
                passwordEdit.setText("");
                break;
        }

    }

    @Override
    protected void hideKeyboard(IBinder token) {
        // After the base behaviour, this also hides the soft keyboard for each child of codeView.
        // Every child is cast to EditText, so a child of any other type would throw
        // ClassCastException here.
        super.hideKeyboard(token);
        for (int i = 0, childNum = codeView.getChildCount(); i < childNum; i++) {
            EditText childAt = (EditText) codeView.getChildAt(i);
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(childAt.getWindowToken(), 0);
        }
    }

    /**
     * 验证码发送成功则60秒倒计时
     */
    private CountDownTimer resendTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick keeps the resend button disabled and shows the whole seconds left; for
            // example, 59,400 ms remaining gives "59秒后重发".
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.supportColor));
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // When the countdown finishes, the button text becomes "重发验证码". bindPhoneButton and
            // secureCellPhoneButton compare against that exact string to allow a new send, so
            // changing it here breaks their rate limit.
            sendCodeButton.setTextColor(Color.parseColor(XYTheme.highlightColor));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText("重发验证码");
        }
    };

    /**
     * 设置密码框提示语
     *
     * @param hint 提示语
     */
    public void setPasswordHint(String hint) {
        // Applies XYTheme.buttonSize in dip to the whole hint through an AbsoluteSizeSpan, so the
        // hint's size does not follow the EditText's own text size.
        SpannableString ss = new SpannableString(hint);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(XYTheme.buttonSize, true);
        ss.setSpan(sizeSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordEdit.setHint(new SpannedString(ss));
    }

    /**
     * 重新登录 提示dialog，"好的"重新登录，"暂不"关闭页面
     */
    public void showReloginDialog() {
        // Builds the dialog inside runOnUiThread and assigns the dialog and its three text fields
        // there. The click listeners below read those fields afterwards.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                // The liuyan channel in landscape gets a fixed 450×370 dp window and a transparent
                // content background; every other case uses the theme's dialog size and background
                // colour.
                if(ChannelConfig2.channelName.contains("liuyan") &&  DeviceUtil.isLandscape(XYSetthePasswordActivity.this)){

                    dialog.getWindow().setLayout(DensityUtils.dp2px(context,450.0F), DensityUtils.dp2px(context,370.0F));
                }
                dialog.setContentView(ResourceHelper.getResourceId(context, "layout", "xyyou_dialog_select"));
                RelativeLayout backgroundLayout = dialog.getWindow().findViewById(ResourceHelper.getResourceId(context, "id", "rl_dialog_back"));
                RelativeLayout contentLayout = dialog.getWindow().findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_lly_content_dialog"));
                dialogContentText = dialog.getWindow().findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_tv_content_dialog"));
                dialogOkText = dialog.getWindow().findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_tv_ok_dialog"));
                dialogCancelText = dialog.getWindow().findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_tv_cancel_dialog"));

                // The view called dialogOkText is labelled "暂不" and only closes the screen, while
                // dialogCancelText is labelled "好的" and triggers the relogin. The ids and labels
                // are deliberately crossed, so keep them matched when editing.
                dialogOkText.setText("暂不");

                if(ChannelConfig2.channelName.contains("liuyan") &&  DeviceUtil.isLandscape(XYSetthePasswordActivity.this)){
                    ViewStyleUtils.setViewSizeAndBackground(context
                            , backgroundLayout
                            , 450
                            , 370
                            , (ChannelConfig2.channelName.contains("liuyan") &&  !DeviceUtil.isLandscape(XYSetthePasswordActivity.this)) ? "" : "xyyou2_bigdialogbackground.png");
                    contentLayout.setBackground(ViewStyleUtils.createViewDrawable(context, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
                }else {
                    ViewStyleUtils.setViewSizeAndBackground(context
                            , backgroundLayout
                            , XYTheme.bigdialogbackgroundColorWidth
                            , XYTheme.bigdialogbackgroundColorHeight
                            , (ChannelConfig2.channelName.contains("liuyan") &&  !DeviceUtil.isLandscape(XYSetthePasswordActivity.this)) ? "" : "xyyou2_bigdialogbackground.png");
                    contentLayout.setBackground(ViewStyleUtils.createViewDrawable(context, contentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                }
                ViewStyleUtils.setTextStyle(dialogCancelText, XYTheme.buttonSize, XYTheme.buttonColor);
                dialogCancelText.setBackground(ViewStyleUtils.createViewDrawable(context
                        , dialogCancelText
                        , 0
                        , 0
                        , XYTheme.mainColor, XYTheme.UIRadius));
                dialogOkText.setBackground(ViewStyleUtils.createCornerDrawable(context, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
                ViewStyleUtils.setTextStyle(dialogOkText, XYTheme.buttonSize, XYTheme.mainColor);
                ViewStyleUtils.setTextStyle(dialogContentText, XYTheme.loginTipSize, XYTheme.primaryColor);

                dialogCancelText.setText("好的");
                dialogContentText.setText("是否立即重新登录？");
                // The dialog cannot be dismissed by touching outside or by pressing back, so one
                // of the two choices must be tapped.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
        });
        dialogCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.closeSoftKeyboard(XYSetthePasswordActivity.this);
                // Hides the keyboard, then clears the session and sends the user back to login
                // with the account filled in.
                returnToLogin();
            }
        });
        dialogOkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.closeSoftKeyboard(XYSetthePasswordActivity.this);
                // The "not now" choice keeps the new credentials saved by submitNewPassword and
                // just closes this screen.
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param codeType 验证码类型
     */
    public void sendVerifyCode(int codeType) {
        // Stores the code type for later resends and for showCode, then asks sendMobileCode for a
        // code to the current phone. The two empty strings fill unused arguments. On success the
        // returned verifyId goes into both the presenter and this screen, and step 0 is shown.
        // fail() does nothing, so the current step stays on screen.
        this.codeType = codeType;
        XYUserInfo userInfo = XYSdkPresenter.userInfo;
        sendMobileCode(userInfo.account, phone, codeType, "", "", userInfo.id, userInfo.token, new XY2CodeCallback() {
            @Override
            public void success(String verifyId) {
                XYSdkPresenter.userInfo.verifyId = verifyId;
                XYSetthePasswordActivity.this.verifyId = verifyId;
                goToStep(0);
            }

            @Override
            public void fail() {

            }
        });
    }

    /**
     * 返回到登录界面，自动填充账号；
     */
    public void returnToLogin() {
        // 回显账号
        StringUtils.changName = TextUtils.equals(XYSdkPresenter.userInfo.type, "1") && !TextUtils.isEmpty(XYSdkPresenter.userInfo.uname) ? XYSdkPresenter.userInfo.uname : XYSdkPresenter.userInfo.account;
        // Together with changName, this lets the login screen fill in the account after the
        // session ends.
        StringUtils.loginType = 2;
        // Leaves the newly entered password in the presenter's user info for the login screen.
        XYSdkPresenter.userInfo.password = password;
        dialog.dismiss();
        // Sends two separate "activity_control" broadcasts, one with close_all 4 and one with 9.
        // The receivers decide what each value closes.
        Intent mIntent = new Intent("activity_control");
        mIntent.putExtra("close_all", 4);
        sendBroadcast(mIntent);

        Intent mIntents = new Intent("activity_control");
        mIntents.putExtra("close_all", 9);
        sendBroadcast(mIntents);
        // The screen finishes before logout is called, and logout is passed the context saved in
        // onCreate.
        finish();
        XYLoginCenter.instance().logout(context);
    }

    /**
     * 校验验证码是否正确
     *
     * @param type 验证码类型
     */
    public void submitVerifyCode(int type) {
        // Checks the typed SMS code with verifyCode. The code is read again from codeView rather
        // than from inputCode, and the request carries the phone, type and current verifyId. On
        // success the reply's verifyId replaces the stored one, because pwdEdit needs the new
        // value, and step 1 is shown. A failure reply only shows the server message.
        showLoadingDialog();
        StringBuilder param = new StringBuilder().append("verifyToken=" + codeView.getCodeText()).append("&uid=" + XYSdkPresenter.userInfo.id).append("&token=" + XYSdkPresenter.userInfo.token).append("&mobile=" + phone).append("&type=" + type).append("&verifyId=" + verifyId);
        String url = StringUtils.AESencryption(XYSetthePasswordActivity.this, param, "https://www.gameportal.example/sdkv3/profile/verifyCode");
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, XYSetthePasswordActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                // The loading dialog is dismissed before the body is checked, so it closes on
                // success and error replies alike.
                dismissLoading();
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = resp.result;
                    String result = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                    Gson gson = new Gson();
                    XY2BindPhone reply = gson.fromJson(result, XY2BindPhone.class);
                    verifyId = reply.verifyId;
                    goToStep(1);
                    ToastUtils.show(XYSetthePasswordActivity.this, response.body().msg, ToastUtils.TYPE_SUCCESS);
                } else {
                    ToastUtils.show(XYSetthePasswordActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                }
            }
        });
    }

    /**
     * 提交新密码
     */
    public void submitNewPassword() {
        // Sends the new password with the last verifyId and a fixed type=2. The reply either
        // completes the change at once or asks for an extra check through showCode before the
        // credentials are saved.
        showLoadingDialog();
        String pwd = "";
        try {
            // URL-encoding keeps characters such as & or = from breaking the query string; for
            // example, "a&b=c" becomes "a%26b%3Dc". Every Java platform must support UTF-8, so the
            // catch that leaves pwd empty is not reached in practice.
            pwd = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder param = new StringBuilder().append("password=" + pwd).append("&uid=" + XYSdkPresenter.userInfo.id).append("&token=" + XYSdkPresenter.userInfo.token).append("&account=" + XYSdkPresenter.userInfo.account).append("&type=2").append("&verifyId=" + verifyId);
        String url = StringUtils.AESencryption(XYSetthePasswordActivity.this, param, "https://www.gameportal.example/sdkv3/profile/pwdEdit");
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, XYSetthePasswordActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = resp.result;
                    String result = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                    Gson gson = new Gson();
                    XY2BindPhone reply = gson.fromJson(result, XY2BindPhone.class);
                    // Status "0" means the change is done. Any other status is parsed as an int
                    // and handed to showCode, and a non-numeric status would throw
                    // NumberFormatException here. A successful showCode finishes the same way as
                    // status "0".
                    if (TextUtils.equals(reply.status, "0")) {
                        // The dialog is posted to the UI thread while the credentials are saved
                        // right away in this callback, and the save also starts a status refresh.
                        showReloginDialog();
                        ToastUtils.show(XYSetthePasswordActivity.this, response.body().msg, ToastUtils.TYPE_SUCCESS);

                        // Type "0" accounts save through savePasswordLoginInfo. All other types go
                        // through saveSmsLoginInfo, which saves nothing when the presenter has no
                        // autotoken.
                        if (TextUtils.equals(XYSdkPresenter.userInfo.type, "0")) {
                            savePasswordLoginInfo(XYSdkPresenter.userInfo.account, password, reply.access_token);
                        } else {
                            saveSmsLoginInfo(XYSdkPresenter.userInfo.account,reply.access_token);
                        }
                    } else {
                        showCode(Integer.parseInt(reply.status), codeType, verifyId, new XY2CodeCallback() {
                            @Override
                            public void success(String verifyId) {
                                showReloginDialog();
                                ToastUtils.show(XYSetthePasswordActivity.this, response.body().msg, ToastUtils.TYPE_SUCCESS);

                                if (TextUtils.equals(XYSdkPresenter.userInfo.type, "0")) {
                                    // Passes the presenter's current password, but
                                    // savePasswordLoginInfo stores the password field in the end
                                    // either way.
                                    savePasswordLoginInfo(XYSdkPresenter.userInfo.account, XYSdkPresenter.userInfo.password, reply.access_token);
                                } else {
                                    saveSmsLoginInfo(XYSdkPresenter.userInfo.account,reply.access_token);
                                }
                            }

                            @Override
                            public void fail() {
                                ToastUtils.show(XYSetthePasswordActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                            }
                        });
                    }
                } else {
                    ToastUtils.show(XYSetthePasswordActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                }
            }
        });

    }

    /**
     * 校验原密码
     */
    public void verifyOldPassword() {
        // Sends the typed original password, URL-encoded as in submitNewPassword, together with
        // uid and token to verifyPwd. Status "0" opens step 1 at once, and any other status goes
        // through showCode first, which has the same parseInt rule. Every failure only shows the
        // server message.
        showLoadingDialog();
        String pwd = "";
        try {
            pwd = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder param = new StringBuilder().append("password=" + pwd).append("&uid=" + XYSdkPresenter.userInfo.id).append("&token=" + XYSdkPresenter.userInfo.token);
        String url = StringUtils.AESencryption(XYSetthePasswordActivity.this, param, "https://www.gameportal.example/sdkv3/profile/verifyPwd");
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, XYSetthePasswordActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> resp = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encryptedResult = resp.result;
                    String result = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                    Gson gson = new Gson();
                    XY2BindPhone reply = gson.fromJson(result, XY2BindPhone.class);
                    // The returned verifyId is stored in both places before the status check, so
                    // the showCode path and the later pwdEdit request both use it.
                    verifyId = reply.verifyId;
                    XYSdkPresenter.userInfo.verifyId = verifyId;
                    if (TextUtils.equals(reply.status, "0")) {
                        goToStep(1);
                        ToastUtils.show(XYSetthePasswordActivity.this, response.body().msg, ToastUtils.TYPE_SUCCESS);
                    } else {
                        showCode(Integer.parseInt(reply.status), codeType, verifyId, new XY2CodeCallback() {
                            @Override
                            public void success(String verifyId) {
                                goToStep(1);
                                ToastUtils.show(XYSetthePasswordActivity.this, response.body().msg, ToastUtils.TYPE_SUCCESS);
                            }

                            @Override
                            public void fail() {
                                ToastUtils.show(XYSetthePasswordActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                            }
                        });
                    }

                } else {
                    ToastUtils.show(XYSetthePasswordActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // With only the starting 20 left, the system back behaviour runs and leaves the screen.
        if (stepHistory == null || stepHistory.size() <= 1) {
            super.onBackPressed();
        } else {
            // Read the previous step before popping the top. For example, with history [20,3,0]
            // this reads 3, leaves [20,3] and shows step 3 in back mode.
            int previousStep = stepHistory.get(stepHistory.size() - 2);
            LogUtils.log("way : " + previousStep);
            stepHistory.remove(stepHistory.size() - 1);
            KeyboardUtils.hideSoftInput(XYSetthePasswordActivity.this);
            showStep(previousStep, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before any view lookup or handler uses it, and seeding stepHistory
        // with 20 gives showStep a top entry to compare against.
        context = XYSetthePasswordActivity.this;
        stepHistory.add(20);
        // Hides the navigation bar in sticky immersive mode, so it comes back only briefly after a
        // swipe.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        // Every layout and id below is looked up by passing a type and name string to
        // ResourceHelper, not through generated R constants.
        setContentView(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "layout", "xyyou_activity_setthe_password"));
        backIcon = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "iv_query_back"));
        RelativeLayout titleLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_rl_payquery_title"));
        tileBgLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_ll_tile_bg"));
        LinearLayout tileLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_ll_tile"));
        backgroundLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xy_view_bg_setthe_password"));
        titleText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_title"));
        closeIcon = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_iv_close"));
        validationPhoneLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_lly_validation_phone"));
        safetyExplainText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_accountsafety_explain"));
        phoneIcon = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_iv_iphoneicon"));
        boundPhoneText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_inbind_phone"));
        bindPhoneButton = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_bt_inbind_phone"));

        inputCodeLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_lly_inputcode"));
        codeSentText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_verification_code_sent"));
        codePhoneText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_code_phone"));
        codeView = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_verificationcodeview"));
        sendCodeButton = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_bt_send_code"));
        completeButton = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_bt_complete"));

        setNewPasswordLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_lly_setnewpassword"));
        originalPasswordText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_originalpassword"));
        newPasswordLabel = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_newpassword"));
        inputBoxBg = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_inputbox_bg"));
        passwordEdit = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_edit_account_setnewpassword"));
        showPasswordIcon = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_iv_show_passwords"));

        securityLevelLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_rl_securitylevel"));
        securityLevelText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_securitylevel"));
        securityLevelLowText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_securitylevel_bottom"));
        securityLevelMidText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_securitylevel_centre"));
        securityLevelHighText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_securitylevel_high"));
        securityLevelExplainText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_securitylevel_explain"));
        confirmButton = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_bt_confirm"));

        changeOptionsLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_lly_password_change_options"));
        authModeText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_selectauthenticationmode"));
        changePasswordOptionLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_rl_password_change_options_password"));
        passwordOptionIcon = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_iv_loginpassword_icon"));
        changeOptionsPasswordText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_password_change_options"));
        passwordOptionBackIcon = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_iv_loginpassword_backicon"));
        setTheDivider = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_view_setthe"));
        changePhoneOptionLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_rl_password_change_options_phone"));
        phoneOptionIcon = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_iv_loginphone_icon"));
        loginPhoneText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_loginphone"));
        phoneOptionBackIcon = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_iv_loginphoneback"));
        loginPhoneDivider = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_view_loginphone"));

        secureCellPhoneLayout = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_lly_securecellphoneverification"));
        secureCellPhoneText = findViewById(ResourceHelper.getResourceId(XYSetthePasswordActivity.this, "id", "xyyou_tv_securecellphoneverification"));

        itemLayout = findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_rl_item"));
        itemText = findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_item_tv"));
        itemCheckIcon = findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_iv_item_cb"));
        itemLayoutOne = findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_rl_itemone"));
        itemTextOne = findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_item_tvone"));
        itemCheckIconOne = findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_iv_item_cbone"));
        secureCellPhoneButton = findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_bt_securecellphoneverification"));
        phoneVerificationText = findViewById(ResourceHelper.getResourceId(context, "id", "xyyou_tv_phoneverification"));

        // The 20 matches the top of the "6~20" hint. The minimum of 6 is checked only in
        // confirmButton's handler.
        passwordEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(20, 0)});

        // The liuyan landscape case uses the same fixed 450×370 size as the relogin dialog, with a
        // transparent title background.
        if(ChannelConfig2.channelName.contains("liuyan") &&  DeviceUtil.isLandscape(XYSetthePasswordActivity.this)){

            ViewStyleUtils.setViewSizeAndBackground(context
                    , backgroundLayout
                    , 450
                    , 370
                    , (ChannelConfig2.channelName.contains("liuyan") &&  !DeviceUtil.isLandscape(XYSetthePasswordActivity.this)) ? "" : "xyyou2_bigdialogbackground.png");
            tileBgLayout.setBackground(ViewStyleUtils.createViewDrawable(this, tileBgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));

        }else {
            ViewStyleUtils.setViewSizeAndBackground(context
                    , backgroundLayout
                    , XYTheme.bigdialogbackgroundColorWidth
                    , XYTheme.bigdialogbackgroundColorHeight
                    , (ChannelConfig2.channelName.contains("liuyan") &&  !DeviceUtil.isLandscape(XYSetthePasswordActivity.this)) ? "" : "xyyou2_bigdialogbackground.png");
            tileBgLayout.setBackground(ViewStyleUtils.createViewDrawable(this, tileBgLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        ViewStyleUtils.setViewBackground(this, inputBoxBg, "xyyou2_inputbox_bg.png");

        backIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYSetthePasswordActivity.this, "xyyou2_gray_back.png"));
        closeIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYSetthePasswordActivity.this, "xyyou3_new_cloes.png"));
        phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYSetthePasswordActivity.this, "xyyou2_account_bindphone.png"));

        passwordOptionIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYSetthePasswordActivity.this, "xyyou2_setup_password.png"));
        passwordOptionBackIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYSetthePasswordActivity.this, "xyyou2_back_right.png"));
        phoneOptionIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYSetthePasswordActivity.this, "xyyou2_account_bindphone.png"));
        phoneOptionBackIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYSetthePasswordActivity.this, "xyyou2_back_right.png"));

        itemCheckIcon.setImageBitmap(ChannelConfig2.loadBitmap(context,"xyyou2_pay_checked.png"));
        itemCheckIconOne.setImageBitmap(ChannelConfig2.loadBitmap(context,"xyyou2_pay_uncheck.png"));
        ViewStyleUtils.setTextStyle(secureCellPhoneButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(confirmButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(completeButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(bindPhoneButton, XYTheme.buttonSize, XYTheme.buttonColor);

        // The image button background is used when that asset is present. Otherwise each button
        // gets a drawn rounded shape in mainColor with buttonRadius.
        if (ChannelConfig2.findAsset(this, "xyyou2_clickbutton.png") != null) {

            ViewStyleUtils.setViewSizeAndBackground(XYSetthePasswordActivity.this
                    , bindPhoneButton
                    , XYTheme.buttonWidth
                    , XYTheme.buttonHeight
                    , "xyyou2_clickbutton.png");
            ViewStyleUtils.setViewSizeAndBackground(XYSetthePasswordActivity.this
                    , completeButton
                    , XYTheme.buttonWidth
                    , XYTheme.buttonHeight
                    , "xyyou2_clickbutton.png");

            ViewStyleUtils.setViewSizeAndBackground(XYSetthePasswordActivity.this
                    , confirmButton
                    , XYTheme.buttonWidth
                    , XYTheme.buttonHeight
                    , "xyyou2_clickbutton.png");
            ViewStyleUtils.setViewSizeAndBackground(XYSetthePasswordActivity.this
                    , secureCellPhoneButton
                    , XYTheme.buttonWidth
                    , XYTheme.buttonHeight
                    , "xyyou2_clickbutton.png");
        } else {
            bindPhoneButton.setBackground(ViewStyleUtils.createViewDrawable(this
                    , bindPhoneButton
                    , XYTheme.buttonWidth
                    , XYTheme.buttonHeight
                    , XYTheme.mainColor, XYTheme.buttonRadius));
            completeButton.setBackground(ViewStyleUtils.createViewDrawable(this
                    , completeButton
                    , XYTheme.buttonWidth
                    , XYTheme.buttonHeight
                    , XYTheme.mainColor, XYTheme.buttonRadius));
            confirmButton.setBackground(ViewStyleUtils.createViewDrawable(this
                    , confirmButton
                    , XYTheme.buttonWidth
                    , XYTheme.buttonHeight
                    , XYTheme.mainColor, XYTheme.buttonRadius));
            secureCellPhoneButton.setBackground(ViewStyleUtils.createViewDrawable(this
                    , secureCellPhoneButton
                    , XYTheme.buttonWidth
                    , XYTheme.buttonHeight
                    , XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(originalPasswordText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(safetyExplainText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(boundPhoneText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(codeSentText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(codePhoneText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(sendCodeButton, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(newPasswordLabel, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(authModeText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(changeOptionsPasswordText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(loginPhoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(securityLevelText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(securityLevelExplainText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(setTheDivider, 0, XYTheme.theDividerColor);
        ViewStyleUtils.setTextStyle(loginPhoneDivider, 0, XYTheme.theDividerColor);

        ViewStyleUtils.setTextStyle(secureCellPhoneText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(phoneVerificationText, XYTheme.buttonSize, XYTheme.supportColor);

        // The first phone item starts selected, with the selector background and the checked icon,
        // and the second starts unselected. The two item click handlers swap these looks.
        itemLayout.setBackground(ViewStyleUtils.createViewDrawable(context, itemLayout, 290, 32, XYTheme.selectorbackgroundColor, 5.0F));
        itemLayoutOne.setBackground(ViewStyleUtils.createViewDrawable(context, itemLayoutOne, 290, 32, XYTheme.transparent, 5.0F));
        ViewStyleUtils.setTextStyle(itemText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(itemTextOne, XYTheme.buttonSize, XYTheme.secondaryColor);
        // The "isetpass" extra must be present: calling equals on a missing extra would throw
        // NullPointerException. "1" opens the change page and anything else opens the set page.
        String isetpass = getIntent().getStringExtra("isetpass");
        LogUtils.log("===isetpass"+isetpass);
        backIcon.setVisibility(View.VISIBLE);
        if (isetpass.equals("1")) {
            // 修改页面
            phone = StringUtils.pwdPhone;
            titleText.setText("修改密码");
            changeOptionsLayout.setVisibility(View.VISIBLE);
            // A null or empty secure phone leaves phoneBound false, which shows the "未设置" label
            // and blocks step 3.
            phoneBound = phone != null && !phone.equals("");
            if (!phoneBound) {
                SpannableStringBuilder builder = new SpannableStringBuilder("密保手机  (未设置)");
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(XYTheme.supportColor));
                builder.setSpan(redSpan, 4, "密保手机  (未设置)".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                loginPhoneText.setText(builder);
            } else {
                itemText.setText(StringUtils.getPhone(phone));
                itemLayout.setVisibility(View.VISIBLE);
                // INVISIBLE here keeps the second item's space in the layout, while step 20 hides
                // it with GONE.
                itemLayoutOne.setVisibility(View.INVISIBLE);
            }

        } else {
            // 设置页面
            phone = StringUtils.bindPhone; // 用户绑定的手机号
            // On the set path the bound phone is shown masked and becomes the number the code is
            // sent to.
            boundPhoneText.setText(StringUtils.getPhone(phone));
            titleText.setText("设置密码");
            validationPhoneLayout.setVisibility(View.VISIBLE);
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing to go back to, the screen just finishes.
                if (stepHistory == null || stepHistory.size() <= 1) {
                    finish();
                } else {
                    // On the new-password step the back icon closes the whole screen, hiding both
                    // keyboards first, instead of returning to a verification step. An exception
                    // while hiding is only printed, so finish still runs.
                    if (titleText.getText().toString().equals("请设置新密码")) {
                        try {
                            KeyboardUtils.hideSoftInput(passwordEdit, context);
                            codeView.hideInput();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    } else {
                        // Otherwise the same pop-and-replay as onBackPressed runs.
                        int previousStep = stepHistory.get(stepHistory.size() - 2);
                        LogUtils.log("way : " + previousStep);
                        stepHistory.remove(stepHistory.size() - 1);
                        KeyboardUtils.hideSoftInput(XYSetthePasswordActivity.this);
                        showStep(previousStep, true);
                    }
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any error while closing the keyboards is only printed, so the screen always
                // finishes.
                try {
                    KeyboardUtils.hideSoftInput(passwordEdit, context);
                    codeView.hideInput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A code is sent only when no countdown is running, which is when sendCodeButton
                // shows the text set by resendTimer.onFinish; otherwise a one-minute toast is
                // shown. The request always uses type 2.
                if (sendCodeButton.getText().toString().equals("重发验证码")) {
                    sendVerifyCode(2);
                } else {
                    ToastUtils.show(context, "操作频繁，请一分钟后再试", ToastUtils.TYPE_HINT);
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the code and restarts the countdown before resending with the stored
                // codeType. On success goToStep(0) restarts the timer again and adds no history
                // entry, because 0 is already on top.
                codeView.clearCode();
                codeView.setFocus(0);
                resendTimer.cancel();
                resendTimer.start();
                sendVerifyCode(codeType);
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly six characters are needed here. submitVerifyCode then reads the code
                // from codeView again.
                inputCode = codeView.getCodeText();
                boolean codeComplete = inputCode != null && !inputCode.equals("") && inputCode.length() == 6;
                if (codeComplete) {
                    submitVerifyCode(2);
                } else {
                    ToastUtils.show(context, "短信验证码错误", ToastUtils.TYPE_ERROR);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is trimmed, so leading and trailing spaces are never sent. Which
                // request runs is decided by matching the title text against the exact strings set
                // in showStep.
                password = passwordEdit.getText().toString().trim();
                if (titleText.getText().toString().equals("输入原密码")) {
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.show(context, "密码不可为空", ToastUtils.TYPE_HINT);
                        return;
                    } else if (password.length() < 6) {
                        ToastUtils.show(context, "密码格式错误", ToastUtils.TYPE_ERROR);
                        return;
                    } else {
                        verifyOldPassword();
                    }

                } else if (titleText.getText().toString().equals("请设置新密码")) {
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.show(context, "密码不可为空", ToastUtils.TYPE_HINT);
                        return;
                    } else if (password.length() < 6) {
                        ToastUtils.show(context, "密码格式错误\n6~20位字母数字符号", ToastUtils.TYPE_ERROR);
                        return;
                    } else {
                        submitNewPassword();
                    }
                }
            }
        });

        changePhoneOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a secure phone only a hint is shown; with one, step 3 opens.
                if (!phoneBound) {
                    ToastUtils.show(context, "未设置密保手机", ToastUtils.TYPE_HINT);
                } else {
                    goToStep(3);
                }
            }
        });

        changePasswordOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The original-password route is always available on the change page.
                goToStep(2);
            }
        });

        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting an item only changes its look and the check icons. No field records
                // which item was chosen, and the code send always targets phone.
                itemLayout.setBackground(ViewStyleUtils.createViewDrawable(context, itemLayout, 290, 32, XYTheme.selectorbackgroundColor, 5.0F));
                itemLayoutOne.setBackground(ViewStyleUtils.createViewDrawable(context, itemLayoutOne, 290, 32, XYTheme.transparent, 5.0F));
                ViewStyleUtils.setTextStyle(itemText, XYTheme.buttonSize, XYTheme.mainColor);
                ViewStyleUtils.setTextStyle(itemTextOne, XYTheme.buttonSize, XYTheme.primaryColor);
                itemCheckIcon.setImageBitmap(ChannelConfig2.loadBitmap(context,"xyyou2_pay_checked.png"));
                itemCheckIconOne.setImageBitmap(ChannelConfig2.loadBitmap(context,"xyyou2_pay_uncheck.png"));
            }
        });

        itemLayoutOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemLayout.setBackground(ViewStyleUtils.createViewDrawable(context, itemLayout, 290, 32, XYTheme.transparent, 5.0F));
                itemLayoutOne.setBackground(ViewStyleUtils.createViewDrawable(context, itemLayoutOne, 290, 32, XYTheme.selectorbackgroundColor, 5.0F));
                ViewStyleUtils.setTextStyle(itemText, XYTheme.buttonSize, XYTheme.primaryColor);
                ViewStyleUtils.setTextStyle(itemTextOne, XYTheme.buttonSize, XYTheme.mainColor);
                itemCheckIcon.setImageBitmap(ChannelConfig2.loadBitmap(context,"xyyou2_pay_uncheck.png"));
                itemCheckIconOne.setImageBitmap(ChannelConfig2.loadBitmap(context,"xyyou2_pay_checked.png"));

            }
        });

        secureCellPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same countdown gate and code type as bindPhoneButton.
                if (sendCodeButton.getText().toString().equals("重发验证码")) {
                    sendVerifyCode(2);
                } else {
                    ToastUtils.show(context, "操作频繁，请一分钟后再试", ToastUtils.TYPE_HINT);
                }
            }
        });

        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses passwordVisible to decide the toggle, so this flag must match the mode
                // showStep last set.
                if (passwordVisible) {
                    showPasswordIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou3_eyesclosed.png"));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordVisible = false;
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordIcon.setImageBitmap(ChannelConfig2.loadBitmap(context, "xyyou3_eyesopen.png"));
                    passwordVisible = true;
                }
                // 将光标移动至文本末尾
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                // Submits automatically once at least six digits are entered. This runs alongside
                // completeButton, so either one can send the verifyCode request.
                if (!TextUtils.isEmpty(code) && code.length() >= 6) {
                    submitVerifyCode(2);
                } else {
                    ToastUtils.show(context, "短信验证码错误", ToastUtils.TYPE_ERROR);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so that onTick and onFinish no longer update sendCodeButton after
        // the activity is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }
}
