/*
 * Runs a multi-step login dialog covering phone-code login, account login, registration, display
 * of a newly registered account, a success screen, phone binding and risk-control verification,
 * each step being an int from 1 to 10. goToStep is the single place a step changes: it records the
 * step being left on stepStack, sets currentStep, then calls updateStepTitle, applyStepLayout and
 * applyStepActions, the last of which rebinds btnAction's click listener for the new step. Login
 * and register requests go through startLogin, which may insert a risk check before loginByType
 * dispatches the request. Each request fills the shared XYSdkPresenter.userInfo and either hands
 * it to XYLoginCenter or runs showCode first.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.CaptchaVerifyResult;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.Interface.AccountLoadCallback;
import com.xy.common.xysdk.Interface.SlidingCaptchaCallback;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.RiskVerifier;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.ScreenshotUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.MaxLengthInputFilter;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * How the code uses each step number: 1 phone entry with send-code button, 2 account and password
 * login, 3 registration, 4 login code entry, 5 the newly registered account with a start button, 6
 * the success panel, 7 phone entry for binding, 8 bind code entry, 9 phone entry before a risk
 * captcha, 10 risk code entry. Many fields below exist only to carry values from one step to a
 * later one.
 */
public class XYLoginThemeActivity extends BaseControlActivity {
    private TextView tvSafeLevelHigh;
    private TextView tvPasswordShow;
    private TextView tvSafeLevel;
    private TextView tvAccountLoginTab;
    private TextView tvPasswordLoginTab;
    /**
     * Login type from the last startLogin call, matching loginByType's cases: 1 register, 2
     * password, 3 mobile code. Step 10 reads it to repeat the same request once risk verification
     * succeeds.
     */
    private int pendingLoginType;
    private LinearLayout layoutAccount;
    private LinearLayout layoutSuccess;
    private LinearLayout layoutBottom;
    private LinearLayout layoutRegisterBottom;
    private LinearLayout layoutPhoneBottom;
    private LinearLayout layoutSafeLevel;
    private LinearLayout layoutAccountButton;
    private LinearLayout layoutOneClick;
    private RelativeLayout layoutInputAccount;
    private RelativeLayout layoutInputPassword;
    private RelativeLayout layoutRoot;
    private RelativeLayout layoutMainUi;
    private RelativeLayout layoutTop;
    private RelativeLayout layoutCode;
    private RelativeLayout layoutAccountBottom;
    private RelativeLayout layoutPhoneBottomTip;
    private RelativeLayout layoutSafeLevelText;
    private RelativeLayout layoutInputPhone;
    private ImageView imgBack;
    private ImageView imgLogo;
    private ImageView imgClose;
    private ImageView imgPhoneIcon;
    private ImageView imgClearAccount;
    private ImageView imgClearPassword;
    private ImageView imgRefresh;
    private XY_CodeView codeView;
    private ImageView imgEye;
    private TextView tvOrCode;
    private ImageView imgAccountIcon;
    private TextView tvTitle;
    private ImageView imgOneClickIcon;
    private TextView tvCodeSend;
    private CheckBox cbRegisterAgreement;
    private TextView tvPhone;
    private CheckBox cbPhoneAgreement;
    private TextView tvBindTip;
    private View viewBackground;
    private TextView tvSendCode;
    private View viewDivider;
    private TextView tvBindSuccess;
    private EditText etPhone;
    private TextView tvTip;
    private EditText etAccount;
    private TextView tvLogining;
    private EditText etPassword;
    private TextView tvSwitchAccount;
    /**
     * Starts at 0, which no switch case handles. The first goToStep pushes this 0 onto stepStack,
     * and it stays at the bottom as the entry that makes handleBack exit instead of navigating.
     */
    private int currentStep = 0;
    private TextView btnAction;
    /**
     * Back history with the newest entry at index 0. goToStep(step, true) inserts the step being
     * left at index 0, and handleBack reads and removes index 0. Example: from the start, steps 1,
     * 2 and 3 give [2, 1, 0]; one back press shows step 2 and leaves [1, 0].
     */
    private ArrayList<Integer> stepStack = new ArrayList<>();
    private TextView tvBindPhone;
    /**
     * Set true on entering step 7 so that returning to step 5 after binding a phone does not take
     * a second account screenshot. Step 5 clears it when it skips, and step 3 resets it on entry.
     */
    private boolean skipScreenshot = false;
    private TextView tvPasswordFree;
    /**
     * When true, the next entry to step 2 or 3 keeps whatever the account and password fields
     * hold, instead of prefilling, clearing or fetching a generated account. Both steps reset it
     * to false on entry; the risk status callback in startLogin sets it before leaving for step 9
     * or 10.
     */
    private boolean skipAutoFill = false;
    private TextView tvAccountLogin;
    /**
     * Read from the intent. When true, a successful step 10 verification ends this activity with a
     * result instead of retrying the pending login.
     */
    private boolean isFromForgetPw = false;
    private TextView tvGameAgeTip;
    /**
     * Requested together by the tvOrCode handler when either the camera or the read-storage
     * permission is missing; onRequestPermissionsResult handles the answer.
     */
    private String[] requiredPermissions = new String[]{
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    private TextView tvRegister;
    /**
     * Any message it receives completes login with the current XYSdkPresenter.userInfo. Step 6
     * posts message 0 with a 3000 ms delay, and tvSwitchAccount removes message 0 so switching
     * accounts cancels that pending completion.
     */
    private Handler loginHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
            return false;
        }
    });
    private TextView tvForgetPw;
    /**
     * Read from the intent. When true, step 1 shows a back arrow and back at the bottom of
     * stepStack only finishes this activity; when false, the exit dialog is shown instead.
     */
    private boolean isNeedBack = false;
    private TextView tvAgreementRegister;
    /**
     * Account name from the intent. Step 2 puts it into the account field once and then clears it,
     * so later visits to step 2 start empty; a null extra is handled because TextUtils.isEmpty
     * treats null as empty.
     */
    private String showAccount = "";
    private TextView tvAgreementPhone;
    /**
     * Value returned by the step 7 code request, sent as the verifyId parameter of the step 8 bind
     * request.
     */
    private String verifyId = "";
    private TextView tvSafeLow;
    /**
     * Phone typed in step 9, used by step 10 when the RiskVerifier mobile type is not "3".
     * startLogin clears it so a later verification does not reuse a phone from an earlier attempt.
     */
    private String pendingPhone = "";
    private TextView tvSafeMiddle;
    /**
     * Sixty-second resend lock for tvSendCode in 1000 ms ticks. While it runs tvSendCode is not
     * clickable and shows the remaining seconds; onFinish restores clickability and sets the text
     * that step 1's button compares against before it sends a code.
     */
    CountDownTimer codeCountDown = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvSendCode.setClickable(false);
            // The cast binds before the division, so the long is narrowed first; 60000 fits in an
            // int, so 42500 ms left becomes 42500 / 1000 = 42.
            tvSendCode.setText((int) millisUntilFinished / 1000 + "\u79d2\u540e\u91cd\u53d1");
        }

        @Override
        public void onFinish() {
            tvSendCode.setText("\u91cd\u53d1\u9a8c\u8bc1\u7801");
            tvSendCode.setClickable(true);
        }
    };
    /**
     * True once a step 5 screenshot is saved or is being taken. onResume retries the capture only
     * while this is false and the dialog is on step 5.
     */
    private boolean isScreenshotSaved = false;
    /**
     * Five-second automatic start shown on btnAction in step 5. It starts only after a screenshot
     * is saved; onFinish does what tapping the step 5 button does, and that button cancels the
     * timer first so the logic does not run twice.
     */
    CountDownTimer gameStartCountDown = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

            // The division truncates, so 3400 ms left shows 3 and the last tick before onFinish
            // can show 0.
            btnAction.setText("\u5f00\u59cb\u6e38\u620f\uFF08" + (int) (millisUntilFinished / 1000) + "s" + "\uFF09");

        }

        @Override
        public void onFinish() {
            // Status "0" needs no extra verification, so the register report and login completion
            // run at once.
            if (TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                btnAction.setText("\u5f00\u59cb\u6e38\u620f");
                XYLoginCenter.instance().reportChannelLoginWithSign(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                return;
            }
            // Any other status goes through showCode first; status must be numeric text or
            // Integer.parseInt throws.
            showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "1", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                @Override
                public void fail() {
                    // Rewinds history to just below step 2 and shows step 2 with the registered
                    // account filled in. Example: after 1, 2, 3 and 5 the stack is [3, 2, 1, 0];
                    // indexOf(2) is 1, two entries are removed leaving [1, 0], so back from step 2
                    // goes to step 1. If 2 is absent, indexOf returns -1 and nothing is removed.
                    int index = stepStack.indexOf(2);
                    for (int i = 0; i <= index; i++) {
                        stepStack.remove(0);
                    }
                    goToStep(2, false);
                    etAccount.setText(XYSdkPresenter.userInfo.account);
                    etPassword.setText(XYSdkPresenter.userInfo.password);
                }

                @Override
                public void success(String json) {
                    btnAction.setText("\u5f00\u59cb\u6e38\u620f");
                    XYLoginCenter.instance().reportChannelLoginWithSign(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                    XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                }
            });

        }
    };
    /**
     * Set once the password strength watcher has been bound in step 3's layout branch, so repeated
     * entries to step 3 do not bind another.
     */
    private boolean isStrengthBound = false;
    /**
     * Account argument of the last startLogin call, kept for the step 10 retry together with
     * pendingPassword and pendingLoginType.
     */
    private String pendingAccount = "";
    /**
     * Password, or for type 3 the SMS code, of the last startLogin call; the step 10 retry sends
     * it unchanged.
     */
    private String pendingPassword = "";

    // Sets up the bottom area and the action button for the given step.
    private void applyStepActions(int step) {
        // Hides every bottom panel first and then lets each case show its own panel, so nothing
        // from the previous step stays visible. Each case also replaces btnAction's click
        // listener, so the button does only the current step's action. updateButtonStyle reads
        // currentStep, which goToStep has already set.
        layoutBottom.setVisibility(View.VISIBLE);
        onStepLeave(0);
        tvBindPhone.setVisibility(View.GONE);
        layoutPhoneBottomTip.setVisibility(View.GONE);
        layoutAccountBottom.setVisibility(View.GONE);
        layoutRegisterBottom.setVisibility(View.GONE);
        layoutPhoneBottom.setVisibility(View.GONE);
        tvGameAgeTip.setVisibility(View.INVISIBLE);
        // Styles the button from the phone agreement box for every step; step 3 restyles it from
        // the register box after unticking that box.
        updateButtonStyle(cbPhoneAgreement.isChecked());
        switch (step) {
            case 1:
                updateButtonStyle(cbPhoneAgreement.isChecked());
                // The agreement row is only shown when settings are loaded and agreementSet is
                // non-empty and not "0". INVISIBLE rather than GONE keeps its space in the layout.
                if (XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementSet) || TextUtils.equals(XYSdkPresenter.getSettings(this).agreementSet, "0")) {
                    layoutPhoneBottom.setVisibility(View.INVISIBLE);
                } else {
                    layoutPhoneBottom.setVisibility(View.VISIBLE);
                }
                // The age notice uses the same rule: it is shown only for a non-empty value other
                // than "0", and that value is inserted into the text.
                if (XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(this).game_age_notice) || TextUtils.equals(XYSdkPresenter.getSettings(this).game_age_notice, "0")) {
                    tvGameAgeTip.setVisibility(View.INVISIBLE);
                } else {
                    tvGameAgeTip.setVisibility(View.VISIBLE);
                    tvGameAgeTip.setText("本游戏适合" + XYSdkPresenter.getSettings(this).game_age_notice + "岁以上玩家");
                }
                layoutPhoneBottomTip.setVisibility(View.VISIBLE);
                btnAction.setText("发送验证码");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "SendSMS", "1");
                        // The agreement tick is only enforced when agreementSet is enabled; with
                        // it off, the phone checks below run straight away.
                        if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) && !TextUtils.equals(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet, "0")) {
                            if (!cbPhoneAgreement.isChecked()) {
                                ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u52fe\u9009\u7528\u6237\u534f\u8bae", ToastUtils.TYPE_HINT);
                                return;
                            }
                        }
                        // Only the trimmed length is checked here: exactly 11 characters pass, so
                        // a 10-character entry gets the format error toast.
                        String phone = etPhone.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7", ToastUtils.TYPE_HINT);
                        } else if (phone.length() != 11) {
                            ToastUtils.show(XYLoginThemeActivity.this, "\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef", ToastUtils.TYPE_ERROR);
                        } else if (TextUtils.equals("\u91cd\u53d1\u9a8c\u8bc1\u7801", tvSendCode.getText().toString())) {
                            // Type 1 with empty account, id and token asks for a login code. On
                            // success the code boxes are reset and step 4 is entered, whose layout
                            // restarts codeCountDown.
                            sendMobileCode("", phone, 1, "", "", "", "", new XY2CodeCallback() {
                                @Override
                                public void fail() {
                                }

                                @Override
                                public void success(String json) {
                                    codeView.clearCode();
                                    codeView.setFocus(0);
                                    switchToStep(4);
                                }
                            });
                        } else {
                            ToastUtils.show(XYLoginThemeActivity.this, "\u64cd\u4f5c\u9891\u7e41\uff0c\u8bf7\u4e00\u5206\u949f\u540e\u518d\u8bd5", ToastUtils.TYPE_HINT);
                        }
                    }
                });
                return;
            case 2:
                layoutAccountBottom.setVisibility(View.VISIBLE);
                btnAction.setText("登录");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens while isFastClick() reports true, which keeps repeated
                        // taps from sending several login requests.
                        if (!BaseControlActivity.isFastClick()) {
                            String account = etAccount.getText().toString().trim();
                            String password = etPassword.getText().toString().trim();
                            // Step 2 only rejects empty fields; the 6 to 20 password length check
                            // happens inside loginByPassword.
                            if (TextUtils.isEmpty(account)) {
                                ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u8f93\u5165\u8d26\u53f7", ToastUtils.TYPE_HINT);
                            } else if (TextUtils.isEmpty(password)) {
                                ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u8f93\u5165\u5bc6\u7801", ToastUtils.TYPE_HINT);
                            } else {
                                startLogin(account, password, 2);
                            }
                        }
                    }
                });
                return;
            case 3:
                // Unticks the register agreement on each entry, so the user must tick it again for
                // every registration attempt, and styles the button for the unticked state.
                cbRegisterAgreement.setChecked(false);
                updateButtonStyle(cbRegisterAgreement.isChecked());
                skipScreenshot = false;
                if (XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementSet) || TextUtils.equals(XYSdkPresenter.getSettings(this).agreementSet, "0")) {
                    layoutRegisterBottom.setVisibility(View.INVISIBLE);
                } else {
                    layoutRegisterBottom.setVisibility(View.VISIBLE);
                }
                btnAction.setText("一键注册");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Registration proceeds when the agreement setting is off or the box is
                        // ticked; otherwise the hint toast below is shown.
                        if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet) || TextUtils.equals(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).agreementSet, "0") || cbRegisterAgreement.isChecked()) {
                            String username = etAccount.getText().toString().trim();
                            String password = etPassword.getText().toString().trim();
                            if (TextUtils.isEmpty(username)) {
                                ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u8f93\u5165\u8d26\u53f7", ToastUtils.TYPE_HINT);
                            } else if (TextUtils.isEmpty(password)) {
                                ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u8f93\u5165\u5bc6\u7801", ToastUtils.TYPE_HINT);
                            } else if (username.length() <= 20 && username.length() >= 6) {
                                if (password.length() <= 20 && password.length() >= 6) {
                                    if (isAllDigits(username)) {
                                        ToastUtils.show(XYLoginThemeActivity.this, "\u8d26\u53f7\u4e0d\u80fd\u662f\u7eaf\u6570\u5b57", ToastUtils.TYPE_ERROR);
                                    } else {
                                        startLogin(username, password, 1);
                                    }
                                } else {
                                    ToastUtils.show(XYLoginThemeActivity.this, "\u5bc6\u7801\u683c\u5f0f\u9519\u8bef", ToastUtils.TYPE_ERROR);
                                }
                            } else {
                                ToastUtils.show(XYLoginThemeActivity.this, "\u8d26\u53f7\u683c\u5f0f\u9519\u8bef", ToastUtils.TYPE_ERROR);
                            }
                        } else {
                            ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u52fe\u9009\u7528\u6237\u534f\u8bae", ToastUtils.TYPE_HINT);
                        }
                    }
                });
                return;
            case 4:
                layoutRegisterBottom.setVisibility(View.INVISIBLE);
                onStepLeave(8);
                btnAction.setText("完成");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!BaseControlActivity.isFastClick()) {
                            String phone = etPhone.getText().toString().trim();
                            if (TextUtils.isEmpty(phone)) {
                                ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7", ToastUtils.TYPE_ERROR);
                            } else {
                                // The code is passed as startLogin's password argument;
                                // loginByType later sends it to loginByMobile as the SMS code.
                                String code = codeView.getCodeText();
                                if (TextUtils.isEmpty(code)) {
                                    ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801", ToastUtils.TYPE_ERROR);
                                } else {
                                    startLogin(phone, code, 3);
                                }
                            }
                        }
                    }
                });
                return;
            case 5:
                btnAction.setText("\u5f00\u59cb\u6e38\u620f");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling first keeps gameStartCountDown.onFinish from repeating this
                        // login after the tap has handled it.
                        gameStartCountDown.cancel();
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id, "GameStart", "1");
                        // Same branch as gameStartCountDown.onFinish: status "0" completes at
                        // once, anything else must pass showCode.
                        if (TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                            XYLoginCenter.instance().reportChannelLoginWithSign(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                            XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                            return;
                        }
                        showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "1", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                            @Override
                            public void fail() {
                                int index = stepStack.indexOf(2);
                                for (int i = 0; i <= index; i++) {
                                    stepStack.remove(0);
                                }
                                goToStep(2, false);
                                etAccount.setText(XYSdkPresenter.userInfo.account);
                                etPassword.setText(XYSdkPresenter.userInfo.password);
                            }

                            @Override
                            public void success(String json) {
                                XYLoginCenter.instance().reportChannelLoginWithSign(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                                XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                            }
                        });
                    }
                });

                // The bind-phone link appears only in step 5, since applyStepActions hides it at
                // the start for every step.
                tvBindPhone.setVisibility(View.VISIBLE);
                onStepLeave(8);
                // When write-storage permission is required, the screenshot waits for
                // PermissionRequester's success callback; on failure nothing is captured here, and
                // onResume may retry once permission is granted.
                if (XYSdkPresenter.isRequestWriteStoragePermission) {
                    PermissionRequester.getInstance().requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, new AccountLoadCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // skipScreenshot is true only when coming back from the bind flow
                            // (set in step 7). That return skips the screenshot once and clears
                            // the flag.
                            if (!skipScreenshot) {
                                isScreenshotSaved = false;
                                captureAccountScreenshot();
                            } else {
                                skipScreenshot = false;
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String message) {
                        }
                    });
                } else if (!skipScreenshot) {
                    isScreenshotSaved = false;
                    captureAccountScreenshot();
                } else {
                    skipScreenshot = false;
                }
                return;
            case 6:
                // The success panel has no bottom area and no button action.
                layoutBottom.setVisibility(View.GONE);
                return;
            case 7:
                // Marks the coming return to step 5 so that step does not take another screenshot.
                skipScreenshot = true;
                layoutRegisterBottom.setVisibility(View.INVISIBLE);
                onStepLeave(8);
                btnAction.setText("确定");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = etPhone.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7", ToastUtils.TYPE_ERROR);
                        } else {

                            XYUserInfo info = XYSdkPresenter.userInfo;
                            // Type 4 with the logged-in account, id and token asks for a bind
                            // code. On success the returned text is kept in verifyId and step 8 is
                            // entered; on failure the code boxes are cleared.
                            sendMobileCode(info.account, phone, 4, "", "", info.id, info.token, new XY2CodeCallback() {
                                @Override
                                public void fail() {
                                    codeView.clearCode();
                                    codeView.setFocus(0);
                                }

                                @Override
                                public void success(String json) {
                                    codeView.clearCode();
                                    codeView.setFocus(0);
                                    verifyId = json;
                                    switchToStep(8);
                                }
                            });
                        }
                    }
                });
                return;
            case 8:
                layoutRegisterBottom.setVisibility(View.INVISIBLE);
                onStepLeave(8);
                btnAction.setText("完成");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = etPhone.getText().toString().trim();
                        // An empty phone field does nothing here; a non-empty one still needs a
                        // code before the bind request is sent.
                        if (!TextUtils.isEmpty(phone)) {
                            String code = codeView.getCodeText();
                            if (TextUtils.isEmpty(code)) {
                                ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u7801", ToastUtils.TYPE_ERROR);
                            } else {
                                showLoadingDialog();
                                // Bind parameters are joined as an & separated string; verifyId
                                // comes from step 7.
                                StringBuilder builder = new StringBuilder();
                                builder.append("&account=" + XYSdkPresenter.userInfo.account);
                                builder.append("&code=" + code);
                                builder.append("&mobile=" + phone);
                                builder.append("&type=1");
                                builder.append("&uid=" + XYSdkPresenter.userInfo.id);
                                builder.append("&token=" + XYSdkPresenter.userInfo.token);
                                builder.append("&verifyId=" + verifyId);
                                // StringUtils.AESencryption turns the parameter string and
                                // endpoint into the request that Soul.get executes, and the result
                                // arrives in onSuccess as an encrypted payload.
                                Soul.get(StringUtils.AESencryption(XYLoginThemeActivity.this, builder, "https://www.gamesdk.example/sdkv3/profile/bindMobileV2")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                                }, XYLoginThemeActivity.this) {
                                    @Override
                                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                        XYLoginThemeActivity.this.dismissLoading();
                                        XYCommonResp<EncryptedResult> result = response.body();
                                        if (response.body().isSuccess()) {
                                            EncryptedResult info = result.result;
                                            // The payload is decrypted with the key sent alongside
                                            // it and parsed into XY2BindPhone.
                                            String realJson = StringUtils.AESdecrypt(info.data, info.key);
                                            XY2BindPhone xy2BindPhone = new Gson().fromJson(realJson, XY2BindPhone.class);
                                            // islogin "1" picks the first success text pair, any
                                            // other value the second.
                                            if (TextUtils.equals(xy2BindPhone.islogin, "1")) {
                                                tvBindSuccess.setText("\u606d\u559c\uff0c\u624b\u673a\u7ed1\u5b9a\u6210\u529f\uff01");
                                                tvTip.setText("\u8BE5\u624B\u673A\u53EF\u7528\u4E8E\u624B\u673A\u77ED\u4FE1\u767B\u5F55\u3001\u5BC6\u7801\u627E\u56DE");
                                            } else {
                                                tvBindSuccess.setText("\u606D\u559C\uFF0C\u5BC6\u4FDD\u624B\u673A\u7ED1\u5B9A\u6210\u529F\uFF01");
                                                tvTip.setText("\u8BE5\u624B\u673A\u53EF\u7528\u4E8E\u5BC6\u7801\u627E\u56DE");
                                            }
                                            // A non-"0" status must pass showCode before the
                                            // dialog returns to step 5.
                                            if (!TextUtils.equals(xy2BindPhone.status, "0")) {
                                                XYLoginThemeActivity.this.showCode(Integer.parseInt(xy2BindPhone.status), 0, xy2BindPhone.verifyId, new XY2LoginCallBack() {
                                                    @Override
                                                    public void fail() {
                                                    }

                                                    @Override
                                                    public void success(String json) {
                                                        // Entering 8 from 7 pushed 7 on top of 5, so this
                                                        // removes 7 and handleBack returns to step 5. Step 7
                                                        // left skipScreenshot true, so step 5 skips its
                                                        // screenshot this time and clears the flag.
                                                        stepStack.remove(0);
                                                        handleBack();
                                                    }
                                                });
                                            } else {
                                                // Without extra verification the same pop and back
                                                // are done directly.
                                                stepStack.remove(0);
                                                handleBack();
                                            }
                                        } else {
                                            ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                return;
            case 9:
                layoutRegisterBottom.setVisibility(View.INVISIBLE);
                onStepLeave(8);
                btnAction.setText("确定");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears old code boxes before the captcha so step 10 starts empty.
                        codeView.clearCode();
                        codeView.setFocus(0);
                        String phone = etPhone.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "\u8bf7\u8f93\u5165\u624b\u673a\u53f7", ToastUtils.TYPE_ERROR);
                            return;
                        }
                        // Kept for step 10, which reads it when the RiskVerifier mobile type is
                        // not "3".
                        pendingPhone = phone;
                        // RiskVerifier takes over from here with its captcha.
                        RiskVerifier.getInstance().showCaptcha(XYLoginThemeActivity.this);
                    }
                });
                return;
            case 10:
                layoutRegisterBottom.setVisibility(View.INVISIBLE);
                onStepLeave(8);
                btnAction.setText("\u5B8C\u6210");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BaseControlActivity.isFastClick()) {
                            return;

                        }
                        String phone;
                        // Mobile type "3" uses the phone held by RiskVerifier; any other type uses
                        // the phone typed in step 9.
                        if (TextUtils.equals("3", RiskVerifier.getInstance().getMobileType())) {
                            phone = RiskVerifier.getInstance().getMobile();
                        } else {
                            phone = pendingPhone;
                        }
                        // With no phone from either source the request is not sent and a short
                        // toast is shown.
                        if (TextUtils.isEmpty(phone)) {
                            Toast.makeText(XYLoginThemeActivity.this, "验证失败，请重新再试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String code = codeView.getCodeText();
                        if (TextUtils.isEmpty(code)) {
                            ToastUtils.show(XYLoginThemeActivity.this, "请输入短信验证码", ToastUtils.TYPE_ERROR);
                        } else {
                            showLoadingDialog();
                            StringBuilder builder = new StringBuilder();
                            // Type and account come from RiskVerifier; plat comes from settings,
                            // which must be loaded here or this line throws.
                            builder.append("&mobile=" + phone);
                            builder.append("&code=" + code);
                            builder.append("&type=" + RiskVerifier.getInstance().getMobileType());
                            builder.append("&account=" + RiskVerifier.getInstance().getAccount());
                            builder.append("&plat=" + XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat);
                            Soul.get(StringUtils.AESencryption(XYLoginThemeActivity.this, builder, "https://www.gamesdk.example/sdkv3/account/riskMobileHandle")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                            }, XYLoginThemeActivity.this) {
                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                    XYLoginThemeActivity.this.dismissLoading();
                                    // The code boxes are cleared on every response, so a failed
                                    // attempt needs a fresh code.
                                    codeView.clearCode();
                                    XYCommonResp<EncryptedResult> result = response.body();
                                    if (response.body().isSuccess()) {
                                        // When opened from the forgot-password flow, the activity
                                        // ends with result code 22001 instead of logging in.
                                        if (isFromForgetPw) {
                                            XYLoginThemeActivity.this.setResult(22001);
                                            XYLoginThemeActivity.this.finish();
                                        } else {
                                            // Repeats the request with the values saved by
                                            // startLogin. startLogin is not called again, so the
                                            // risk check is not repeated.
                                            loginByType(pendingAccount, pendingPassword, pendingLoginType);
                                        }
                                    } else {
                                        ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                                    }
                                }
                            });
                        }
                    }
                });
                return;
            default:
        }
    }

    //验证滑动
    private void verifyCaptcha(int type, String account, String password, int sliding_time, String sliding_value, String m_value) {
        // Sends the slider result for the account and, only when the decrypted status is "PASS",
        // continues with loginByType using the same type and credentials. Any other outcome,
        // including a successful response whose status is not "PASS", shows the response message.
        StringBuilder builder = new StringBuilder();
        builder.append("&account=" + account);
        builder.append("&plat=" + XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat);
        builder.append("&sliding_time=" + sliding_time);
        builder.append("&sliding_value=" + sliding_value);
        builder.append("&m_value=" + m_value);
        Soul.get(StringUtils.AESencryption(XYLoginThemeActivity.this, builder, "https://www.gamesdk.example/sdkv3/account/captchaVerify")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, XYLoginThemeActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYCommonResp<EncryptedResult> result = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult info = result.result;
                    String realJson = StringUtils.AESdecrypt(info.data, info.key);
                    CaptchaVerifyResult captchaVerifyResult = new Gson().fromJson(realJson, CaptchaVerifyResult.class);
                    if (TextUtils.equals("PASS", captchaVerifyResult.status)) {
                        loginByType(account, password, type);
                        return;
                    }

                }
                ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
            }
        });
    }

    private void applyStepLayout(int step, boolean isNext) {
        // Hides every middle panel first; each case then shows only its own. The background sizing
        // below runs on every step change, and step 6 overrides it with the smaller dialog size.
        layoutInputPhone.setVisibility(View.GONE);
        tvBindTip.setVisibility(View.GONE);
        layoutAccount.setVisibility(View.GONE);
        layoutCode.setVisibility(View.GONE);
        layoutSuccess.setVisibility(View.GONE);
        layoutSafeLevelText.setVisibility(View.GONE);
        // With isOtherLogin both the backdrop and the main panel are 40 units taller than the
        // theme sizes.
        if (XYSdkPresenter.isOtherLogin) {
            ViewStyleUtils.setViewSizeAndBackground(this, viewBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight + 40, "xyyou2_bigdialogbackground.png");
            layoutMainUi.setBackground(ViewStyleUtils.createViewDrawable(this, layoutMainUi, XYTheme.UIWidth, XYTheme.UIHeight + 40, XYTheme.backgroundColor, XYTheme.UIRadius));
        } else {
            String background = "xyyou2_bigdialogbackground.png";
            // For channels whose name contains this text, portrait mode uses an empty background
            // name.
            if (ChannelConfig2.channelName.contains("liuyan") && !DeviceUtil.isLandscape(this)) {
                background = "";
            }

            // The same channels in landscape get a fixed 680 by 370 backdrop, and the main panel
            // drawable uses the transparent theme colour.
            if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
                ViewStyleUtils.setViewSizeAndBackground(this, viewBackground, 680, 370, "xyyou3_liuyan.png");
                layoutMainUi.setBackground(ViewStyleUtils.createViewDrawable(this, layoutMainUi, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
            } else {
                layoutMainUi.setBackground(ViewStyleUtils.createViewDrawable(this, layoutMainUi, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                ViewStyleUtils.setViewSizeAndBackground(this, viewBackground, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, background);
            }

        }
        // Steps 1, 7 and 9 break out of the switch to show layoutInputPhone after it; every other
        // case returns, so the phone row stays hidden there.
        switch (step) {
            case 1:
                onStepEntered(1);
                break;
            case 2:
                onStepEntered(2);
                // Account login starts with the password masked, the eye shows the closed image,
                // and the tag false matches that state for the eye click handler.
                etAccount.setHint("\u8bf7\u8f93\u5165\u8d26\u53f7\u6216\u767b\u5f55\u624b\u673a\u53f7");
                etPassword.setHint("\u8bf7\u8f93\u5165\u5bc6\u7801");
                imgEye.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_eyesclosed.png"));
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                imgEye.setTag(false);
                layoutAccount.setVisibility(View.VISIBLE);
                // The clear icons are set from the current text here because the text watchers
                // only update them when the text changes.
                if (TextUtils.isEmpty(etAccount.getText().toString())) {
                    imgClearAccount.setVisibility(View.GONE);
                } else {
                    imgClearAccount.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    imgClearPassword.setVisibility(View.GONE);
                } else {
                    imgClearPassword.setVisibility(View.VISIBLE);
                }
                imgRefresh.setVisibility(View.GONE);
                imgEye.setVisibility(View.VISIBLE);
                etAccount.setEnabled(true);
                etPassword.setEnabled(true);
                // Unless skipAutoFill is set, step 2 either starts empty or shows showAccount once
                // with an empty password.
                if (!skipAutoFill) {
                    if (TextUtils.isEmpty(showAccount)) {
                        etAccount.setText("");
                        etPassword.setText("");
                    } else {
                        etAccount.setText(showAccount);
                        showAccount = "";
                        etPassword.setText("");
                    }
                }
                skipAutoFill = false;
                return;
            case 3:
                // Registration shows the strength text, uses registration hints, and shows the
                // password unmasked by default.
                layoutSafeLevelText.setVisibility(View.VISIBLE);
                onStepEntered(3);
                etAccount.setHint("6~20\u4f4d\u5b57\u6bcd\u6570\u5b57");
                etPassword.setHint("6~20\u4f4d\u5b57\u6bcd\u6570\u5b57\u7b26\u53f7");
                // The strength watcher is added to etPassword only on the first entry to step 3:
                // each call adds one more, and they would stack up.
                if (!isStrengthBound) {
                    isStrengthBound = true;
                    ViewStyleUtils.bindPasswordStrength(this, etPassword, tvSafeLow, tvSafeMiddle, tvSafeLevelHigh, tvPasswordShow, new ViewStyleUtils.TextChangeCallback() {
                        @Override
                        public void onTextChanged() {
                            layoutSafeLevel.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onBeforeTextChanged() {
                        }

                        @Override
                        public void onAfterTextChanged() {
                        }
                    });
                }
                // The eye tag true matches the visible password, so the first eye tap masks it.
                imgEye.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_eyesopen.png"));
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                imgEye.setTag(true);
                // Without skipAutoFill a generated trial account is requested and placed into the
                // fields, possibly after showCode.
                if (!skipAutoFill) {
                    showLoadingDialog();
                    StringBuilder builder = new StringBuilder();
                    // The request carries only the imei value.
                    builder.append("&imei=" + StringUtils.imei);
                    Soul.get(StringUtils.AESencryption(XYLoginThemeActivity.this, builder, "https://www.gamesdk.example/sdkv3/account/getRegAccount")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                    }, XYLoginThemeActivity.this) {
                        @Override
                        public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                            // A failed request leaves both fields empty and hides the strength
                            // row.
                            super.onError(response);
                            etAccount.setText("");
                            etPassword.setText("");
                            layoutSafeLevel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                            XYLoginThemeActivity.this.dismissLoading();
                            XYCommonResp<EncryptedResult> result = response.body();
                            if (response.body().isSuccess()) {
                                EncryptedResult info = result.result;
                                String realJson = StringUtils.AESdecrypt(info.data, info.key);
                                XY2BindPhone xy2BindPhone = new Gson().fromJson(realJson, XY2BindPhone.class);
                                // A non-"0" status must pass showCode before the generated account
                                // is filled in.
                                if (!TextUtils.equals(xy2BindPhone.status, "0")) {
                                    XYLoginThemeActivity.this.showCode(Integer.parseInt(xy2BindPhone.status), 0, xy2BindPhone.verifyId, new XY2CodeCallback() {
                                        @Override
                                        public void fail() {
                                        }

                                        @Override
                                        public void success(String json) {
                                            ToastUtils.show(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                            etAccount.setText(xy2BindPhone.account);
                                            etPassword.setText(xy2BindPhone.password);
                                        }
                                    });
                                    return;
                                }

                                ToastUtils.show(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                etAccount.setText(xy2BindPhone.account);
                                etPassword.setText(xy2BindPhone.password);
                            } else {
                                // A rejected request clears the fields and shows the server
                                // message.
                                etAccount.setText("");
                                etPassword.setText("");
                                ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                            }
                        }
                    });
                } else {
                    // With skipAutoFill the kept password is set again, which fires etPassword's
                    // text watchers so the strength display updates for the kept text.
                    etPassword.setText(etPassword.getText().toString());
                }
                skipAutoFill = false;
                layoutAccount.setVisibility(View.VISIBLE);
                // The clear icons reflect the fields at entry; a later asynchronous fill updates
                // them through the afterTextChanged watchers.
                if (TextUtils.isEmpty(etAccount.getText().toString())) {
                    imgClearAccount.setVisibility(View.GONE);
                } else {
                    imgClearAccount.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    imgClearPassword.setVisibility(View.GONE);
                } else {
                    imgClearPassword.setVisibility(View.VISIBLE);
                }
                imgRefresh.setVisibility(View.VISIBLE);
                imgEye.setVisibility(View.VISIBLE);
                etAccount.setEnabled(true);
                etPassword.setEnabled(true);
                return;
            case 4:
            case 8:
                // Steps 4 and 8 share the code entry layout: empty boxes with focus on the first,
                // the phone formatted by StringUtils.getPhone, and codeCountDown restarted from 60
                // seconds because cancel precedes start.
                codeView.clearCode();
                codeView.setFocus(0);
                layoutCode.setVisibility(View.VISIBLE);
                tvPhone.setText(StringUtils.getPhone(etPhone.getText().toString().trim()));
                codeCountDown.cancel();
                codeCountDown.start();
                return;
            case 5:
                // Step 5 shows the registered account read-only: the fields stay visible with the
                // values registration used, but all icons are hidden and both fields are disabled.
                layoutAccount.setVisibility(View.VISIBLE);
                imgClearAccount.setVisibility(View.GONE);
                imgClearPassword.setVisibility(View.GONE);
                imgRefresh.setVisibility(View.GONE);
                imgEye.setVisibility(View.GONE);
                etAccount.setEnabled(false);
                etPassword.setEnabled(false);
                return;
            case 6:
                // The success panel switches to the smaller dialog size, with the same 40-unit
                // increase under isOtherLogin.
                if (XYSdkPresenter.isOtherLogin) {
                    ViewStyleUtils.setViewSizeAndBackground(this, viewBackground, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight + 40, "xyyou2_bigdialogbackground.png");
                    layoutMainUi.setBackground(ViewStyleUtils.createViewDrawable(this, layoutMainUi, XYTheme.dialogWidth, XYTheme.dialogHeight + 40, XYTheme.backgroundColor, XYTheme.UIRadius));
                } else {
                    ViewStyleUtils.setViewSizeAndBackground(this, viewBackground, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
                    layoutMainUi.setBackground(ViewStyleUtils.createViewDrawable(this, layoutMainUi, XYTheme.dialogWidth, XYTheme.dialogHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                }
                layoutSuccess.setVisibility(View.VISIBLE);
                // Login completes 3000 ms later through loginHandler unless tvSwitchAccount
                // removes the message first.
                loginHandler.sendEmptyMessageDelayed(0, 3000);
                return;
            case 7:
                break;
            case 9:
                tvBindTip.setVisibility(View.VISIBLE);
                // isNext is true only when the step was entered forward with history, so returning
                // to step 9 by back keeps the typed phone.
                if (isNext) {
                    etPhone.setText("");
                }
                break;
            case 10:
                codeView.clearCode();
                codeView.setFocus(0);
                layoutCode.setVisibility(View.VISIBLE);
                // Step 10 shows the phone that will receive the code, from RiskVerifier for mobile
                // type "3", otherwise from the phone field, and restarts the resend countdown in
                // both cases.
                if (TextUtils.equals("3", RiskVerifier.getInstance().getMobileType())) {
                    tvPhone.setText(StringUtils.getPhone(RiskVerifier.getInstance().getMobile()));
                    codeCountDown.cancel();
                    codeCountDown.start();
                } else {
                    tvPhone.setText(StringUtils.getPhone(etPhone.getText().toString().trim()));
                    codeCountDown.cancel();
                    codeCountDown.start();
                }
                return;
            default:
                return;
        }
        layoutInputPhone.setVisibility(View.VISIBLE);
    }

    /**
     * Validates, sends the account login request and, on success, replaces XYSdkPresenter.userInfo
     * with the decrypted result before completing login.
     */
    private void loginByPassword(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(this, "\u8bf7\u8f93\u5165\u8d26\u53f7", ToastUtils.TYPE_HINT);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, "\u8bf7\u8f93\u5165\u5bc6\u7801", ToastUtils.TYPE_HINT);
        } else if (password.length() <= 20 && password.length() >= 6) {
            showLoadingDialog();
            // The password is URL-encoded so characters such as & cannot split the parameter
            // string; "a&b" is sent as "a%26b". UTF-8 is a required charset, so the catch branch
            // leaves newPW empty only in theory.
            String newPW = "";
            try {
                newPW = URLEncoder.encode(password, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            StringBuilder builder = new StringBuilder();
            builder.append("&account=" + username);
            builder.append("&password=" + newPW);
            builder.append("&bd_vid=" + StringUtils.bdVid);
            builder.append("&design_id=" + StringUtils.desginId);
            // Sends the device model from Build.MODEL and a fixed is_mini_game flag along with the
            // credentials.
            builder.append("&model=" + Build.MODEL);
            builder.append("&is_mini_game=1");
            Soul.get(StringUtils.AESencryption(this, builder, "https://www.gamesdk.example/sdkv3/account/login")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
            }, this) {
                @Override
                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                    XYLoginThemeActivity.this.dismissLoading();
                    XYCommonResp<EncryptedResult> result = response.body();
                    if (response.body().isSuccess()) {
                        EncryptedResult info = result.result;
                        String realJson = StringUtils.AESdecrypt(info.data, info.key);
                        // The decrypted user replaces the shared one, then the typed account and
                        // the raw, unencoded password are stored on it with type "0" and isreg
                        // "0".
                        XYSdkPresenter.userInfo = new Gson().fromJson(realJson, XYUserInfo.class);
                        XYSdkPresenter.userInfo.account = username;
                        XYSdkPresenter.userInfo.password = password;
                        XYSdkPresenter.userInfo.type = "0";
                        XYSdkPresenter.userInfo.isreg = "0";
                        // A non-"0" status must pass showCode before login completes; isRegistered
                        // then chooses between the register report and the plain login report.
                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                            XYLoginThemeActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                @Override
                                public void fail() {
                                }

                                @Override
                                public void success(String json) {
                                    if (XYSdkPresenter.userInfo.isRegistered()) {
                                        XYLoginCenter.instance().reportChannelLoginWithSign(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                                    } else {
                                        XYLoginCenter.instance().reportChannelLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                    }

                                    XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                }
                            });
                            return;
                        }

                        // Without extra verification the login is reported and completed, then the
                        // click event is tracked when risk control is on for the matching
                        // platform.
                        XYLoginCenter.instance().reportChannelLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                        XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                        if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && TextUtils.equals("1", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)) {
                            if (TextUtils.equals("shumei", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat)) {
                                RiskVerifier.getInstance().trackEvent("onClick", btnAction.getId() + "", null);
                            }
                        }
                    } else if (TextUtils.equals("222", response.body().errNo)) {
                        if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null) {
                            if (TextUtils.equals("0", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status) || !isRiskControlledType("2")) {
                                StringUtils.openisclick(XYLoginThemeActivity.this, "1", username, "ShuMeiError", "1");
                                ToastUtils.show(XYLoginThemeActivity.this, "请重新打开游戏再试", ToastUtils.TYPE_ERROR);
                            } else {
                                ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                            }
                        } else {
                            ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                        }
                    } else {
                        ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                    }
                }
            });
        } else {
            ToastUtils.show(this, "\u5bc6\u7801\u683c\u5f0f\u9519\u8bef", ToastUtils.TYPE_ERROR);
        }
    }

    /**
     * Entry point for all three login types: saves the arguments for a later retry, then either
     * calls loginByType at once or inserts a risk check first.
     */
    private void startLogin(String username, String password, int type) {
        // Clears any phone left from an earlier verification.
        pendingPhone = "";
        pendingAccount = username;
        pendingPassword = password;
        pendingLoginType = type;

        if (XYSdkPresenter.getSettings(this) != null) {
            // Risk checking applies only when settings are loaded and risk_control_status is "1";
            // every other case goes straight to loginByType.
            if (TextUtils.equals("1", XYSdkPresenter.getSettings(this).risk_control_status)) {
                try {
                    // risk_control_select is a JSON array of login types to check. Example:
                    // ["2","3"] with type 1 goes straight to registration, while type 2 continues
                    // to the platform check below.
                    JSONArray array = new JSONArray(XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_select);
                    boolean isLimit = false;
                    for (int i = 0; i < array.length(); i++) {
                        String listedType = array.optString(i);
                        if (TextUtils.equals("" + type, listedType)) {
                            isLimit = true;
                        }
                    }
                    if (!isLimit) {
                        loginByType(username, password, type);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginByType(username, password, type);
                    return;
                }

                // For this platform RiskVerifier decides: success logs in, failure shows its
                // message, and onStatus routes to further verification.
                if (TextUtils.equals("shumei", XYSdkPresenter.getSettings(this).risk_control_plat)) {
                    RiskVerifier.getInstance().checkRisk(this, username, password, XYSdkPresenter.getSettings(this).risk_control_plat, type, new RiskVerifier.VerifyListener() {
                        @Override
                        public void onSuccess(String value) {
                            loginByType(username, password, type);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            ToastUtils.show(XYLoginThemeActivity.this, msg, ToastUtils.TYPE_ERROR);
                        }

                        @Override
                        public void onStatus(int status) {
                            // Set before leaving, so returning to step 2 or 3 keeps the
                            // credentials the user typed.
                            skipAutoFill = true;
                            switch (status) {
                                // Status 0 requests a code for pendingPhone and status 2 requests
                                // one without a phone argument; both enter step 10 on success.
                                // Status 1 goes to step 9 to collect a phone first.
                                case 0:
                                    RiskVerifier.getInstance().sendMobileCode(XYLoginThemeActivity.this, pendingPhone, new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                                    }, XYLoginThemeActivity.this) {
                                        @Override
                                        public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                            super.onSuccess(response);
                                            if (response.body().isSuccess()) {
                                                switchToStep(10);
                                            } else {
                                                Toast.makeText(XYLoginThemeActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    });

                                    break;
                                case 1:
                                    switchToStep(9);
                                    break;
                                case 2:
                                    RiskVerifier.getInstance().sendMobileCode(XYLoginThemeActivity.this, new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                                    }, XYLoginThemeActivity.this) {
                                        @Override
                                        public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                            super.onSuccess(response);
                                            if (response.body().isSuccess()) {
                                                switchToStep(10);
                                            } else {
                                                Toast.makeText(XYLoginThemeActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    });

                                    break;
                            }
                        }
                    });
                } else if (TextUtils.equals("xy", XYSdkPresenter.getSettings(this).risk_control_plat) && XYSdkPresenter.verifyCodeImages != null && XYSdkPresenter.verifyCodeImages.pics.size() > 0) {
                    XYLoginCenter.instance().swipCaptcha(XYLoginThemeActivity.this);
                    StringUtils.xy2SlidingCallback = new SlidingCaptchaCallback() {
                        @Override
                        public void onSlidingResult(int sliding_time, String sliding_value, String m_value) {
                            verifyCaptcha(type, username, password, sliding_time, sliding_value, m_value);
                        }
                    };
                } else {
                    // An unrecognised platform, or one without images, skips the check.
                    loginByType(username, password, type);
                }
            } else {
                loginByType(username, password, type);
            }
        } else {
            loginByType(username, password, type);
        }
    }

    /**
     * matches() requires the whole string to be digits; "[0-9]*" also matches an empty string,
     * which the register check has already rejected. Example: "123456" returns true, "12a456"
     * false.
     */
    private boolean isAllDigits(String string) {
        if (Pattern.compile("[0-9]*").matcher(string).matches()) {
            return true;
        }
        return false;
    }

    private void handleBack() {
        // A stack of one holds only the starting 0, so there is no step to go back to: the
        // activity finishes when isNeedBack is set, otherwise the exit dialog asks before
        // finishing the game activity.
        if (stepStack == null || stepStack.size() <= 1) {
            if (isNeedBack) {
                finish();
            } else {
                DeviceUtil.showExitDialog(this, new XYExitCallback() {
                    @Override
                    public void onExitSuccess() {
                        StringUtils.gameActivity.finish();
                    }

                    @Override
                    public void onExitCancel() {
                    }
                });
            }

        } else {
            // Stops the step 5 automatic start so it cannot fire after leaving that step.
            if (gameStartCountDown != null) {
                gameStartCountDown.cancel();
            }

            // Shows the previous step without pushing, then removes it, so each back press shrinks
            // the stack by one.
            goToStep(stepStack.get(0), false);

            stepStack.remove(0);
        }
    }

    private void onStepLeave(int step) {
    }

    private void goToStep(int step, boolean addToStack) {
        // Re-entering the current step skips layout and actions; only step 10 resets its code
        // boxes and restarts the countdown, which is how tvSendCode resends a step 10 code.
        if (currentStep == step) {
            if (step == 10) {
                codeView.clearCode();
                codeView.setFocus(0);
                codeCountDown.cancel();
                codeCountDown.start();
            }
        } else {
            // Back navigation passes false so the step being left is not pushed again.
            if (addToStack) {
                stepStack.add(0, currentStep);
            }

            // currentStep must be set before the three calls below, because updateButtonStyle
            // (called from applyStepActions) reads currentStep and not its argument. Moving this
            // line later would style the button for the step being left.
            currentStep = step;
            updateStepTitle(step);
            applyStepLayout(step, addToStack);
            applyStepActions(step);
        }
    }

    /**
     * Logs in with a phone and SMS code, then stores the phone as the account with type "1" before
     * completing login, possibly after showCode.
     */
    private void loginByMobile(String phone, String code) {
        showLoadingDialog();
        StringBuilder builder = new StringBuilder();
        builder.append("&mobile=" + phone);
        // The token parameter is sent with an empty value.
        builder.append("&token=");
        builder.append("&code=" + code);
        builder.append("&type=1");
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        Soul.get(StringUtils.AESencryption(XYLoginThemeActivity.this, builder, "https://www.gamesdk.example/sdkv3/account/mobileLogin")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, XYLoginThemeActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                // The keyboard opened by the code boxes is closed on every response before the
                // result is handled.
                hideKeyboard(codeView.getWindowToken());
                XYLoginThemeActivity.this.dismissLoading();
                XYCommonResp<EncryptedResult> result = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult info = result.result;
                    String realJson = StringUtils.AESdecrypt(info.data, info.key);
                    XYSdkPresenter.userInfo = new Gson().fromJson(realJson, XYUserInfo.class);
                    // The phone replaces the account and type is set to "1"; the password field of
                    // userInfo is not set on this path.
                    XYSdkPresenter.userInfo.account = phone;
                    XYSdkPresenter.userInfo.type = "1";
                    if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                        XYLoginThemeActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                            @Override
                            public void fail() {
                                // If showCode fails, the open id is cleared and the dialog goes
                                // back one step.
                                StringUtils.openId = "";
                                handleBack();
                            }

                            @Override
                            public void success(String json) {
                                if (XYSdkPresenter.userInfo.isRegistered()) {
                                    XYLoginCenter.instance().reportChannelLoginWithSign(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                                } else {
                                    XYLoginCenter.instance().reportChannelLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                                }

                                StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id, "PhoneLoginSuc", "1");
                                XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                            }
                        });
                        return;
                    }

                    // Without extra verification the order matches the other paths: report,
                    // tracking event, completion, then the risk click event.
                    if (XYSdkPresenter.userInfo.isRegistered()) {
                        XYLoginCenter.instance().reportChannelLoginWithSign(XYLoginThemeActivity.this, XYSdkPresenter.userInfo, "register");
                    } else {
                        XYLoginCenter.instance().reportChannelLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                    }


                    StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id, "PhoneLoginSuc", "1");
                    XYLoginCenter.instance().completeLogin(XYLoginThemeActivity.this, XYSdkPresenter.userInfo);
                    if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && TextUtils.equals("1", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)) {
                        if (TextUtils.equals("shumei", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat)) {
                            RiskVerifier.getInstance().trackEvent("onClick", btnAction.getId() + "", null);
                        }
                    }
                } else {
                    // Any failed response clears the open id before the message is chosen.
                    StringUtils.openId = "";
                    if (TextUtils.equals("222", response.body().errNo)) {
                        if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null) {
                            // The errNo "222" rule matches loginByPassword's, checking type 3 in
                            // the risk list.
                            if (TextUtils.equals("0", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status) || !isRiskControlledType("3")) {
                                StringUtils.openisclick(XYLoginThemeActivity.this, "1", phone, "ShuMeiError", "1");
                                ToastUtils.show(XYLoginThemeActivity.this, "请重新打开游戏再试", ToastUtils.TYPE_ERROR);
                            } else {
                                ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                            }
                        } else {
                            ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                        }
                    } else {
                        ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                    }
                }
            }
        });
    }

    private void loginByType(String username, String password, int type) {
        // Type 1 registers, 2 logs in with a password, 3 logs in with an SMS code; any other value
        // does nothing. These are the values risk_control_select lists.
        switch (type) {
            case 1:
                registerByAccount(username, password);
                return;
            case 2:
                loginByPassword(username, password);
                return;
            case 3:
                loginByMobile(username, password);
                return;
            default:
                return;
        }
    }

    /**
     * Picks between the active and the inactive button look. It is inactive only when the
     * agreement setting is on, currentStep is 1 or 3, and isCheck is false; for example, step 2 is
     * active whatever the boxes hold, and step 3 with an unticked box is inactive.
     */
    private void updateButtonStyle(boolean isCheck) {
        ViewStyleUtils.setTextStyle(btnAction, XYTheme.buttonSize, XYTheme.buttonColor);
        // When the clickable image asset exists the button uses image assets; otherwise it uses
        // drawn rounded drawables in theme colours.
        if (ChannelConfig2.findAsset(this, "xyyou2_clickbutton.png") != null) {
            if (XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementSet) || TextUtils.equals(XYSdkPresenter.getSettings(this).agreementSet, "0")) {
                ViewStyleUtils.setViewSizeAndBackground(this, btnAction, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
                return;
            }
            if ((currentStep != 3 && currentStep != 1) || isCheck) {
                ViewStyleUtils.setViewSizeAndBackground(this, btnAction, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
                return;
            } else if (ChannelConfig2.channelName.contains("lzzxgame")) {
                ViewStyleUtils.setTextStyle(btnAction, XYTheme.buttonSize, XYTheme.thematicAuxiliaryColor);
            }
            ViewStyleUtils.setViewSizeAndBackground(this, btnAction, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_noclickbutton.png");
            return;
        }

        if (XYSdkPresenter.getSettings(this) == null || TextUtils.isEmpty(XYSdkPresenter.getSettings(this).agreementSet) || TextUtils.equals(XYSdkPresenter.getSettings(this).agreementSet, "0")) {
            btnAction.setBackground(ViewStyleUtils.createViewDrawable(this, btnAction, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            return;
        }
        if ((currentStep != 3 && currentStep != 1) || isCheck) {
            btnAction.setBackground(ViewStyleUtils.createViewDrawable(this, btnAction, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
            return;
        } else if (ChannelConfig2.channelName.contains("lzzxgame")) {
            ViewStyleUtils.setTextStyle(btnAction, XYTheme.buttonSize, XYTheme.thematicAuxiliaryColor);
        }
        btnAction.setBackground(ViewStyleUtils.createViewDrawable(this, btnAction, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.thematicAuxiliaryColor, XYTheme.buttonRadius));

    }

    private boolean isRiskControlledType(String type) {
        // Returns true only if the type appears in risk_control_select. Missing settings or a
        // malformed list throw inside the try and return false; for example, ["1"] with "3"
        // returns false.
        try {
            JSONArray array = new JSONArray(XYSdkPresenter.getSettings(this).risk_control_select);
            boolean isLimit = false;
            for (int i = 0; i < array.length(); i++) {
                String listedType = array.optString(i);
                if (TextUtils.equals("" + type, listedType)) {
                    isLimit = true;
                }
            }
            return isLimit;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void initUi() {
        // Defaults to step 1 with no binding prefill when the intent has no extras or reading them
        // throws.
        int startStep = 1;
        boolean isBind = false;
        String bindPhone = "";
        try {
            Intent intent = getIntent();
            startStep = intent.getIntExtra("code", 1);
            isBind = intent.getBooleanExtra("isset", false);
            isNeedBack = intent.getBooleanExtra("isNeedBack", false);
            isFromForgetPw = intent.getBooleanExtra("isFromForgetPW", false);
            showAccount = intent.getStringExtra("showAccout");
            bindPhone = intent.getStringExtra("showPhone");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With isset, step 2 starts with the given account and step 1 with the given phone.
        if (startStep == 2 && isBind) {
            etAccount.setText(showAccount);
        } else if (startStep == 1 && isBind) {
            etPhone.setText(bindPhone);
        }

        // Starting at step 2 first enters step 1, so step 1 sits under step 2 on the stack and
        // back goes to step 1. Example: the stack becomes [1, 0].
        if (startStep == 2) {
            switchToStep(1);
        }
        switchToStep(startStep);
        // The QR-code entry is shown only for PC login; its click handler checks camera and
        // storage permissions.
        if (XYSdkPresenter.isPCLogin) {
            tvOrCode.setVisibility(View.VISIBLE);
        }
        // Without a mobile network, one-click login, loaded settings or autologin enabled, the
        // one-click entry is hidden. The account button is then centred.
        if (!StringUtils.isMobile(this) || !StringUtils.isOneClickLogin || XYSdkPresenter.getSettings(this) == null || XYSdkPresenter.getSettings(this).autologin.equals("0")) {
            layoutOneClick.setVisibility(View.GONE);
            // Centres the account button in the space the one-click entry leaves.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutAccountButton.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        ViewStyleUtils.setTextStyle(tvTitle, XYTheme.loginTipSize, XYTheme.primaryColor);
        // A logo is loaded only for a non-empty logoIconSet; otherwise the layout's own image
        // stays.
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.equals(XYSdkPresenter.getSettings(this).logoIconSet, "") && !TextUtils.equals(XYSdkPresenter.getSettings(this).logoIconSet, null)) {
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).logoIconSet).into(imgLogo);
        }
        imgBack.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_gray_back.png"));
        imgClose.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_new_cloes.png"));
        // Each checkbox gets its own StateListDrawable, since one drawable instance keeps one
        // state and one set of bounds.
        StateListDrawable agreementRegister = new StateListDrawable();
        agreementRegister.addState(new int[]{android.R.attr.state_checked}, ChannelConfig2.getDrawable(this, "xyyou2_pay_checked.png"));
        agreementRegister.addState(new int[]{-android.R.attr.state_checked}, ChannelConfig2.getDrawable(this, "xyyou2_pay_uncheck.png"));


        StateListDrawable agreementPhone = new StateListDrawable();
        agreementPhone.addState(new int[]{android.R.attr.state_checked}, ChannelConfig2.getDrawable(this, "xyyou2_pay_checked.png"));
        agreementPhone.addState(new int[]{-android.R.attr.state_checked}, ChannelConfig2.getDrawable(this, "xyyou2_pay_uncheck.png"));
        cbRegisterAgreement.setBackground(agreementRegister);
        cbPhoneAgreement.setBackground(agreementPhone);
        ViewStyleUtils.setTextStyle(etPhone, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(tvSendCode, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(tvAccountLogin, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(tvPasswordFree, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(tvPhone, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(tvBindTip, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(tvSafeLevel, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(tvPasswordShow, XYTheme.buttonSize, XYTheme.secondaryColor);

        if (ChannelConfig2.channelName.contains("lzzxgame")) {
            ViewStyleUtils.setTextStyle(tvGameAgeTip, XYTheme.giftSize, XYTheme.supportColor);
        } else {
            ViewStyleUtils.setTextStyle(tvGameAgeTip, XYTheme.buttonSize, XYTheme.supportColor);
        }
        bindAgreementSpan();
        layoutInputPhone.setBackground(ChannelConfig2.getDrawable(this, "xyyou2_inputbox_bg.png"));
        imgPhoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_account_bindphone.png"));
        imgAccountIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou3_account_icon.png"));
        imgOneClickIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou3_mianmi_icon.png"));
        ViewStyleUtils.setTextStyle(tvAccountLoginTab, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(tvPasswordLoginTab, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(etAccount, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(etPassword, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(tvForgetPw, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(tvRegister, XYTheme.buttonSize, XYTheme.secondaryColor);
        viewDivider.setBackgroundColor(Color.parseColor(XYTheme.theDividerColor));
        ViewStyleUtils.setTextStyle(tvAgreementPhone, XYTheme.giftSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(tvAgreementRegister, XYTheme.giftSize, XYTheme.secondaryColor);
        // Caps password input at 20 characters, the upper bound the login and register checks use.
        etPassword.setFilters(new InputFilter[]{new MaxLengthInputFilter(20, 0)});
        imgClearAccount.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_new_cloes.png"));
        imgClearPassword.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_new_cloes.png"));
        imgRefresh.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_refresh.png"));
        layoutInputAccount.setBackground(ChannelConfig2.getDrawable(this, "xyyou2_inputbox_bg.png"));
        layoutInputPassword.setBackground(ChannelConfig2.getDrawable(this, "xyyou2_inputbox_bg.png"));
        // The eye click handler unboxes this tag, so it must hold a Boolean before the first tap.
        imgEye.setTag(false);
        imgEye.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_eyesclosed.png"));
        bindRegisterAgreementSpan();
        ViewStyleUtils.setTextStyle(tvCodeSend, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(tvBindSuccess, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(tvTip, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(tvLogining, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(tvSwitchAccount, XYTheme.buttonSize, XYTheme.supportColor);
        // Restyles the button after the theme styles are applied, as the first call from
        // switchToStep ran before them.
        updateButtonStyle(cbRegisterAgreement.isChecked());
        ViewStyleUtils.setTextStyle(btnAction, XYTheme.buttonSize, XYTheme.buttonColor);
        tvBindPhone.setText(ResourceHelper.getResourceId(this, "string", "xyyou2_bindPhone"));
        SpannableStringBuilder spanString = new SpannableStringBuilder(tvBindPhone.getText().toString());
        // Colours from index 9 to the end; the bind string resource must have at least 9
        // characters or setSpan throws.
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor)), 9, tvBindPhone.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvBindPhone.setText(spanString);
    }

    private void updateStepTitle(int step) {
        // Hides every header item first, then each case shows only what its step needs: logo and
        // back for the login steps, a title with back for code entry, a title with close for phone
        // entry, and no header on step 6.
        layoutTop.setVisibility(View.VISIBLE);
        imgBack.setVisibility(View.GONE);
        imgClose.setVisibility(View.GONE);
        imgLogo.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        switch (step) {
            case 1:
                if (isNeedBack) {
                    imgBack.setVisibility(View.VISIBLE);
                    imgLogo.setVisibility(View.VISIBLE);
                } else {
                    imgLogo.setVisibility(View.VISIBLE);
                }

                return;
            case 2:
            case 3:
                imgBack.setVisibility(View.VISIBLE);
                imgLogo.setVisibility(View.VISIBLE);
                return;
            case 4:
            case 8:
            case 10:
                tvTitle.setText("输入短信验证码");
                tvTitle.setVisibility(View.VISIBLE);
                imgBack.setVisibility(View.VISIBLE);
                return;
            case 5:
                imgLogo.setVisibility(View.VISIBLE);
                return;
            case 6:
                layoutTop.setVisibility(View.GONE);
                return;
            case 7:
                tvTitle.setText("输入手机号");
                tvTitle.setVisibility(View.VISIBLE);
                imgClose.setVisibility(View.VISIBLE);
                return;
            case 9:
                tvTitle.setText("绑定手机号");
                tvTitle.setVisibility(View.VISIBLE);
                imgClose.setVisibility(View.VISIBLE);
                return;
            default:
        }
    }

    private void registerByAccount(String username, String password) {
        // Registers the account and, on success, fills XYSdkPresenter.userInfo and moves to step 5
        // to show the new account.
        showLoadingDialog();
        String newPW = "";
        try {
            newPW = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("&account=" + username);
        builder.append("&password=" + newPW);
        builder.append("&bd_vid=" + StringUtils.bdVid);
        builder.append("&design_id=" + StringUtils.desginId);
        // Adds the stored MAC address from PreferenceUtils to the registration parameters.
        builder.append("&macaddr=" + PreferenceUtils.getMacAddr(XYLoginThemeActivity.this));
        Soul.get(StringUtils.AESencryption(XYLoginThemeActivity.this, builder, "https://www.gamesdk.example/sdkv3/account/register")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, XYLoginThemeActivity.this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYLoginThemeActivity.this.dismissLoading();
                XYCommonResp<EncryptedResult> result = response.body();
                // Success also requires non-empty data and key, so an incomplete payload falls
                // through to the error branches.
                if (response.body().isSuccess() && result != null && !StringUtils.isEmpty(result.result.data) && !StringUtils.isEmpty(result.result.key)) {
                    EncryptedResult info = result.result;
                    String realJson = StringUtils.AESdecrypt(info.data, info.key);
                    XYSdkPresenter.userInfo = new Gson().fromJson(realJson, XYUserInfo.class);
                    // The account and password are taken from the fields, not the arguments, so
                    // the fields must still hold what was submitted; skipAutoFill keeps them
                    // during risk verification.
                    XYSdkPresenter.userInfo.account = etAccount.getText().toString().trim();
                    XYSdkPresenter.userInfo.password = etPassword.getText().toString().trim();
                    XYSdkPresenter.userInfo.type = "0";
                    XYSdkPresenter.userInfo.isreg = "1";
                    // isreg "1" marks the new registration before step 5 shows it.
                    switchToStep(5);
                    if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null && TextUtils.equals("1", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status)) {
                        if (TextUtils.equals("shumei", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_plat)) {
                            RiskVerifier.getInstance().trackEvent("onClick", btnAction.getId() + "", null);
                        }
                    }
                } else if (TextUtils.equals("222", response.body().errNo)) {
                    if (XYSdkPresenter.getSettings(XYLoginThemeActivity.this) != null) {
                        // Same errNo "222" rule as the other requests, checking type 1 in the risk
                        // list.
                        if (TextUtils.equals("0", XYSdkPresenter.getSettings(XYLoginThemeActivity.this).risk_control_status) || !isRiskControlledType("1")) {
                            StringUtils.openisclick(XYLoginThemeActivity.this, "1", username, "ShuMeiError", "1");
                            ToastUtils.show(XYLoginThemeActivity.this, "请重新打开游戏再试", ToastUtils.TYPE_ERROR);
                        } else {
                            ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                        }
                    } else {
                        ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                    }
                } else {
                    ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                }
            }
        });
    }

    private void bindEvents() {
        // Tapping anywhere on the bottom agreement rows toggles their checkbox.
        layoutPhoneBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbPhoneAgreement.toggle();
            }
        });
        layoutRegisterBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbRegisterAgreement.toggle();
            }
        });
        // Checkbox changes restyle the button at once; updateButtonStyle still decides from
        // currentStep.
        cbRegisterAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateButtonStyle(isChecked);
            }
        });
        cbPhoneAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateButtonStyle(isChecked);
            }
        });
        // Entering the last code digit taps btnAction, so the current step's submit runs without
        // an extra tap.
        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String content) {
                btnAction.performClick();
            }
        });
        // The account entry opens step 2 and the register link opens step 3, both pushing the
        // current step onto history.
        layoutAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToStep(2);
            }
        });
        layoutOneClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "OneclickLogin", "1");
                XYLoginCenter.instance().tyOrJy(XYLoginThemeActivity.this, true);
            }
        });
        tvForgetPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "ForgetPsd", "1");
                startActivity(new Intent(XYLoginThemeActivity.this, XYForgetPWActivity.class));
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToStep(3);
            }
        });
        imgClearAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etAccount.setText("");
            }
        });
        imgClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPassword.setText("");
            }
        });
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                StringBuilder builder = new StringBuilder();
                Soul.get(StringUtils.AESencryption(XYLoginThemeActivity.this, builder, "https://www.gamesdk.example/sdkv3/account/getRegAccount")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, XYLoginThemeActivity.this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYLoginThemeActivity.this.dismissLoading();
                        StringUtils.openisclick(XYLoginThemeActivity.this, "1", "", "AccountRefresh", "1");
                        XYCommonResp<EncryptedResult> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedResult info = result.result;
                            String realJson = StringUtils.AESdecrypt(info.data, info.key);
                            XY2BindPhone xy2BindPhone = new Gson().fromJson(realJson, XY2BindPhone.class);
                            // A non-"0" status must pass showCode before the new account is filled
                            // in, as in step 3.
                            if (!TextUtils.equals(xy2BindPhone.status, "0")) {
                                XYLoginThemeActivity.this.showCode(Integer.parseInt(xy2BindPhone.status), 0, xy2BindPhone.verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void fail() {
                                    }

                                    @Override
                                    public void success(String json) {
                                        ToastUtils.show(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                                        etAccount.setText(xy2BindPhone.account);
                                        etPassword.setText(xy2BindPhone.password);
                                    }
                                });
                                return;
                            }

                            ToastUtils.show(XYLoginThemeActivity.this, "已随机生成试玩账号，可手动修改。");
                            etAccount.setText(xy2BindPhone.account);
                            etPassword.setText(xy2BindPhone.password);
                        } else {
                            ToastUtils.show(XYLoginThemeActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                        }
                    }
                });
            }
        });
        imgEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the current visibility: true shows the password, false masks it;
                // each tap flips image, transformation and tag together.
                if ((Boolean) imgEye.getTag()) {
                    imgEye.setImageBitmap(ChannelConfig2.loadBitmap(XYLoginThemeActivity.this, "xyyou2_eyesclosed.png"));
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imgEye.setTag(false);
                } else {
                    imgEye.setImageBitmap(ChannelConfig2.loadBitmap(XYLoginThemeActivity.this, "xyyou2_eyesopen.png"));
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imgEye.setTag(true);
                }
                // Moves the cursor to the end after the transformation change.
                etPassword.setSelection(etPassword.getText().length());
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        tvBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the automatic start before leaving for step 7.
                gameStartCountDown.cancel();
                StringUtils.openisclick(XYLoginThemeActivity.this, "1", XYSdkPresenter.userInfo.id, "QuickBindPhone", "1");
                switchToStep(7);
            }
        });
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes every space and puts the cursor back where the edit began. Example:
                // typing a space after "ab" leaves "ab" with start 2, so the cursor stays after b.
                // The setText call fires this watcher again, but the new text has no spaces, so it
                // stops there.
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int i = 0; i < parts.length; i++) {
                        joined += parts[i];
                    }
                    etAccount.setText(joined);
                    etAccount.setSelection(start);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the field: visible with any text, gone when empty.
                if (s.length() > 0) {
                    imgClearAccount.setVisibility(View.VISIBLE);
                } else {
                    imgClearAccount.setVisibility(View.GONE);
                }
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same space removal for the password field.
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int i = 0; i < parts.length; i++) {
                        joined += parts[i];
                    }
                    etPassword.setText(joined);
                    etPassword.setSelection(start);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    imgClearPassword.setVisibility(View.VISIBLE);
                } else {
                    imgClearPassword.setVisibility(View.GONE);
                }
            }
        });
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                // The resend depends on the current step: step 8 requests a bind code, step 10
                // resends through RiskVerifier or shows its captcha, and every other step requests
                // a type 1 login code. tvSendCode cannot be clicked while codeCountDown runs.
                if (currentStep == 8) {
                    sendMobileCode(XYSdkPresenter.userInfo.account, phone, 4, "", "", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, new XY2CodeCallback() {
                        @Override
                        public void fail() {
                        }

                        @Override
                        public void success(String json) {
                            codeView.clearCode();
                            codeView.setFocus(0);
                            codeCountDown.cancel();
                            codeCountDown.start();
                        }
                    });
                } else if (currentStep == 10) {
                    if (TextUtils.equals("3", RiskVerifier.getInstance().getMobileType())) {
                        RiskVerifier.getInstance().sendMobileCode(XYLoginThemeActivity.this, new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, XYLoginThemeActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                super.onSuccess(response);
                                if (response.body().isSuccess()) {
                                    codeView.clearCode();
                                    codeView.setFocus(0);
                                    // Since currentStep is already 10, this reaches goToStep's
                                    // same-step branch, which only resets the boxes and restarts
                                    // the countdown.
                                    switchToStep(10);
                                } else {
                                    Toast.makeText(XYLoginThemeActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                                }
                            }

                        });
                    } else {
                        RiskVerifier.getInstance().showCaptcha(XYLoginThemeActivity.this);
                    }
                } else {
                    sendMobileCode("", phone, 1, "", "", "", "", new XY2CodeCallback() {
                        @Override
                        public void fail() {
                        }

                        @Override
                        public void success(String json) {
                            codeView.clearCode();
                            codeView.setFocus(0);
                            codeCountDown.cancel();
                            codeCountDown.start();
                        }
                    });
                }
            }
        });
        tvSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                // Cancels step 6's delayed completion so this account is not logged in after
                // switching.
                loginHandler.removeMessages(0);
                startActivity(new Intent(XYLoginThemeActivity.this, XYChangeAccountActivity.class).putExtra("isBack", true));
                dismissLoading();
                finish();
            }
        });
        tvOrCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Left at 0 if the package lookup fails, which skips the runtime permission check
                // below.
                int targetSdkVersion = 0;
                try {
                    targetSdkVersion = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.targetSdkVersion;
                } catch (PackageManager.NameNotFoundException e) {
                    // keep targetSdkVersion at 0
                }
                // Runtime permissions are checked only when both the device API level and the
                // app's target are 23 or higher; otherwise the scan starts at once.
                if (Build.VERSION.SDK_INT >= 23 && targetSdkVersion >= 23) {
                    if (ContextCompat.checkSelfPermission(XYLoginThemeActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(XYLoginThemeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(requiredPermissions, XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN);
                        return;
                    }
                }

                startOrCodeLogin();
            }
        });
    }

    private void switchToStep(int step) {
        goToStep(step, true);
    }

    private void findViews() {
        // Looks each view up by resource name through ResourceHelper; all fields used later must
        // be filled here, so onCreate calls this before initUi and bindEvents.
        layoutRoot = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_layout_login"));
        viewBackground = findViewById(ResourceHelper.getResourceId(this, "id", "xy_view_bg_login"));
        layoutMainUi = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_mainui_login"));
        layoutTop = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_top_login"));
        RelativeLayout layoutMiddle = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_middle_login"));
        layoutBottom = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_bottom_login"));
        imgLogo = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_logo_login"));
        imgBack = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_back_login"));
        imgClose = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_close_login"));
        tvTitle = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_title_login"));
        tvOrCode = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "tv_or_code_login"));
        layoutInputPhone = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_inputphone_login"));
        tvPhone = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_phone_login"));
        tvBindTip = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_bindtip_login"));
        imgPhoneIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_icon_phonelogin"));
        tvSendCode = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_send_login"));
        tvGameAgeTip = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_tipage_phonelogin"));
        tvAccountLogin = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_account_phonelogin"));
        tvPasswordFree = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_mianmi_phonelogin"));
        imgAccountIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_accounticon_phonelogin"));
        imgOneClickIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_mianmiicon_phonelogin"));
        cbRegisterAgreement = (CheckBox) findViewById(ResourceHelper.getResourceId(this, "id", "xy_cb_select_registerlogin"));
        cbPhoneAgreement = (CheckBox) findViewById(ResourceHelper.getResourceId(this, "id", "xy_cb_select_phonelogin"));
        layoutAccount = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_account_login"));
        imgClearAccount = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_accountclear_login"));
        imgClearPassword = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_pwclear_login"));
        imgRefresh = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_refresh_login"));
        imgEye = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_eye_login"));
        etAccount = (EditText) findViewById(ResourceHelper.getResourceId(this, "id", "xy_et_account_login"));
        etPassword = (EditText) findViewById(ResourceHelper.getResourceId(this, "id", "xy_et_password_login"));
        etPhone = (EditText) findViewById(ResourceHelper.getResourceId(this, "id", "xy_et_phone_login"));
        tvAccountLoginTab = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_account_accountlogin"));
        tvPasswordLoginTab = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_pw_accountlogin"));
        tvSafeLow = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_low_login"));
        tvSafeMiddle = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_middle_login"));
        tvSafeLevelHigh = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_high_login"));
        tvSafeLevel = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_safelevel_login"));
        tvPasswordShow = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_show_login"));
        layoutInputAccount = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_input_accountLogin"));
        layoutInputPassword = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_input_passwordLogin"));
        tvAgreementRegister = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_xieyi_registerlogin"));
        tvAgreementPhone = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_xieyi_phonelogin"));
        tvForgetPw = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_forgetpw_login"));
        tvRegister = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_register_login"));
        viewDivider = findViewById(ResourceHelper.getResourceId(this, "id", "xy_v_line_accountlogin"));
        layoutSafeLevel = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_safeLeveltext_login"));
        layoutSafeLevelText = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_safeLeveltext_login"));
        layoutCode = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_code_login"));
        tvCodeSend = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_codefasong_login"));
        codeView = (XY_CodeView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_cv_code_login"));
        layoutSuccess = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_succlogin_login"));
        tvBindSuccess = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_bindsucc_login"));
        tvTip = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_tip_login"));
        tvLogining = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_logining_login"));
        tvSwitchAccount = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_switch_login"));
        btnAction = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_action_login"));
        tvBindPhone = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_bindPhone_login"));
        layoutAccountButton = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_btnaccount_login"));
        layoutOneClick = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_mianmi_login"));
        layoutPhoneBottomTip = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_bottom_phonelogin"));
        layoutAccountBottom = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_bottom_accountlogin"));
        layoutRegisterBottom = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_bottom_registerlogin"));
        layoutPhoneBottom = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_bottom_phonelogin"));
    }

    private void onStepEntered(final int step) {
    }

    private void startOrCodeLogin() {
    }

    private void captureAccountScreenshot() {
        // Counts as saved while this capture waits, so the onResume retry starts no second one.
        isScreenshotSaved = true;
        showLoadingDialog();
        // Runs the capture 1000 ms later, after the loading dialog is dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                Bitmap bitmap = ScreenshotUtil.captureScreen(XYLoginThemeActivity.this);
                boolean success = false;
                // Success requires both a captured bitmap and a successful save.
                if (bitmap != null && ScreenshotUtil.saveScreenshot(XYLoginThemeActivity.this, bitmap)) {
                    success = true;
                }

                if (success) {
                    isScreenshotSaved = true;
                    try {
                        ToastUtils.show(XYLoginThemeActivity.this, "账号截图已保存到系统相册");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only a saved screenshot starts the five-second automatic start; a failed one
                    // clears the flag, leaves the plain button text, and suggests a manual
                    // screenshot.
                    gameStartCountDown.cancel();
                    gameStartCountDown.start();
                } else {
                    isScreenshotSaved = false;
                    btnAction.setText("开始游戏");
                    try {
                        ToastUtils.show(XYLoginThemeActivity.this, "建议您截图保存账号");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);
    }

    private void bindAgreementSpan() {
        // Tapping the agreement label toggles the phone checkbox.
        tvAgreementPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbPhoneAgreement.toggle();
            }
        });
        SpannableStringBuilder spanString = new SpannableStringBuilder("我已阅读并同意《用户协议》及《隐私协议》");
        // Spans 8 to 12 and 15 to 19 cover the text between each pair of 《 》 brackets in this
        // sentence, so the offsets must move if the sentence changes. The two spans open the
        // agreement page with codes "2" and "3".
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "2"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        }, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "3"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        }, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod makes the spans clickable, and the transparent highlight hides the
        // tap colour.
        tvAgreementPhone.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreementPhone.setText(spanString);
        tvAgreementPhone.setHighlightColor(Color.parseColor("#00000000"));
    }

    private void bindRegisterAgreementSpan() {
        // Same label toggle and spans for the register agreement, bound to cbRegisterAgreement.
        tvAgreementRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbRegisterAgreement.toggle();
            }
        });
        SpannableStringBuilder spanString = new SpannableStringBuilder("我已阅读并同意《用户协议》及《隐私协议》");
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "2"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        }, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(XYLoginThemeActivity.this, XYUserAgreementPrivacyActivity.class).putExtra("code", "3"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(XYTheme.highLevelColor));
                ds.setUnderlineText(false);
            }
        }, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreementRegister.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreementRegister.setText(spanString);
        tvAgreementRegister.setHighlightColor(Color.parseColor("#00000000"));
    }

    @Override
    protected void hideKeyboard(IBinder token) {
        // Also closes the keyboard for each code box; every child of codeView must be an EditText
        // or the cast throws.
        super.hideKeyboard(token);
        for (int i = 0; i < codeView.getChildCount(); i++) {
            EditText et = (EditText) codeView.getChildAt(i);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et.getWindowToken(), 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The system back key uses the same history as the back and close icons.
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_xylogin_theme"));
        findViews();
        initUi();
        bindEvents();

        // Records the open event after the views and listeners are ready.
        StringUtils.openisclick(this, "0", "", "Open", "1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears XYLoginCenter's isOpening flag when this activity is destroyed.
        XYLoginCenter.instance().isOpening = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the whole dialog while paused; onResume shows it again.
        layoutRoot.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.debug("onRequestPermissionsResult login");
        // Only the QR-code request is handled; a cancelled request can deliver empty arrays, which
        // the length checks skip.
        if (requestCode == XYSdkPresenter.XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN && permissions.length > 0) {
            // Only the first result is checked, which is the camera permission as listed in
            // requiredPermissions.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startOrCodeLogin();
            } else {
                // On denial the app's system settings page opens so the user can grant the
                // permission there.
                Uri packageURI = Uri.parse("package:" + this.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ToastUtils.show(this, "缺少权限无法扫描");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isHideLogin hides the one-click entry each time the dialog resumes.
        if (StringUtils.isHideLogin) {
            layoutOneClick.setVisibility(View.GONE);
        }
        if (currentStep == 3) {
            cbRegisterAgreement.setChecked(cbRegisterAgreement.isChecked());
        }
        if (currentStep == 1) {
            cbPhoneAgreement.setChecked(cbPhoneAgreement.isChecked());
        }
        layoutRoot.setVisibility(View.VISIBLE);
        // Retries the step 5 screenshot on resume if none was saved or is being taken and write
        // access is now granted.
        if (!isScreenshotSaved && currentStep == 5) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                captureAccountScreenshot();
            }
        }
    }
}
