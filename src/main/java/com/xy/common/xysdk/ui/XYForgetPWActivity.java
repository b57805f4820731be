/*
 * Runs a multi-step password recovery dialog. The user picks a recovery method, enters an account,
 * proves ownership with an SMS code sent to the bound phone, sets a new password, and is then
 * logged in automatically. showStep changes which panel of one inflated layout is visible and
 * rebinds the shared action button for each step, while stepHistory records forward moves so the
 * back icon and back key can unwind them. Each server call sends a query encrypted by
 * StringUtils.AESencryption and decrypts an EncryptedResult reply before reading its status
 * fields. After the password is saved, checkRiskControl decides whether a risk check must pass
 * first; every path that succeeds posts message 0 to handler, which performs the login three
 * seconds later.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.common.xysdk.Interface.SlidingCaptchaCallback;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.CaptchaVerifyResult;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.RiskVerifier;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XY2Pics;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYOther;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.xy.common.xysdk.widget.MaxLengthInputFilter;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.common.xysdk.ChannelConfig2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Flow state lives in the fields below and is shared between the listeners: account, mobile and
 * password are filled in by steps 2 to 4 and read again by the delayed login in handler. The views
 * are looked up once in findViews and styled in applyTheme, so onCreate must run those before
 * bindListeners.
 */
public class XYForgetPWActivity extends BaseControlActivity {
    private View dialogBackgroundView;
    private LinearLayout mainLayout;
    private TextView actionButton;
    private RelativeLayout topLayout;
    private LinearLayout selectLayout;
    private LinearLayout accountLayout;
    private LinearLayout passwordLayout;
    private LinearLayout inputAccountLayout;
    private RelativeLayout verifyLayout;
    private RelativeLayout successLayout;
    private TextView titleText;
    private ImageView closeIcon;
    private ImageView backIcon;
    private TextView tipSelectText;
    private TextView phoneSelectText;
    private TextView artificialSelectText;
    private TextView appSelectText;
    private ImageView phoneSelectIcon;
    private ImageView artificialSelectIcon;
    private ImageView appSelectIcon;
    private TextView tipAccountText;
    private EditText accountEdit;
    private TextView passedText;
    private TextView showAccountText;
    private TextView statusText;
    private TextView phoneText;
    private TextView sendCodeText;
    private XY_CodeView codeView;
    private TextView securityText;
    private TextView accountSetPasswordText;
    private RelativeLayout passwordInputLayout;
    private ImageView lockIcon;
    private EditText passwordEdit;
    private ImageView eyeIcon;
    private TextView lowStrengthText;
    private TextView middleStrengthText;
    private TextView highStrengthText;
    private TextView showSafeText;
    private TextView resetText;
    private TextView loggingInText;
    private TextView changeAccountButton;
    private ImageView accountIcon;
    private LinearLayout selfHelpLayout;
    private LinearLayout supportLayout;
    private LinearLayout appLayout;
    private View fillView1;
    private View fillView2;
    private View line1;
    private View line2;
    /**
     * Set from the getUserMobile reply in step 2: true when a mobile came back, false on error
     * number 204. Step 3 reads it to choose between the code entry panel and the unbound notice.
     */
    private Boolean isPhoneBound = false;
    /**
     * Trimmed text of the account field, captured when step 2's button is pressed. It is
     * URL-encoded for most requests and copied as typed into the logged-in user info.
     */
    private String account = "";
    /**
     * Bound phone number from the decrypted getUserMobile reply. It is sent unencoded with the
     * code check and masked through StringUtils.settingphone for display, and stays empty when the
     * account has no bound phone.
     */
    private String mobile = "";
    /**
     * Trimmed new password captured in step 4. checkRiskControl and the delayed login both reuse
     * it, so it must be set before step 5 runs.
     */
    private String password = "";
    /**
     * Step now on screen; onBackPressed reads it to refuse going back once step 5 is shown. It
     * stays 0 until showStep runs for the first time.
     */
    private int currentStep = 0;
    /**
     * Forward navigation stack. applyTheme seeds it with 1, goToStep appends, and back navigation
     * removes the last entry and shows the one before it, so those paths never empty it. With
     * history [1, 2, 3], a back press shows step 2 and leaves [1, 2].
     */
    private ArrayList<Integer> stepHistory = new ArrayList<>();
    /**
     * Resend throttle of 60 seconds with one-second ticks. It restarts after each successful code
     * send, and step 2's button refuses to look up an account unless the label holds the text that
     * onFinish writes.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick rather than once at the start, so the label cannot be tapped
            // at any point during the countdown.
            XYForgetPWActivity.this.sendCodeText.setClickable(false);
            // The cast binds before the division: with 45678 ms left, 45678 / 1000 gives 45, shown
            // as 45 seconds until resend.
            XYForgetPWActivity.this.sendCodeText.setText((int) millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            // This exact label also serves as the ready flag that step 2's button compares
            // against, so changing the text here means changing that check too.
            XYForgetPWActivity.this.sendCodeText.setText("重发验证码");
            XYForgetPWActivity.this.sendCodeText.setClickable(true);
        }
    };
    // Logs in with the account and the newly set password
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // These locals shadow the fields: the URL-encoded forms go into the query, while the
            // raw field values are written into the user info below.
            String password = "";
            String account = "";
            try {
                password = URLEncoder.encode(XYForgetPWActivity.this.password, "UTF-8");
                account = URLEncoder.encode(XYForgetPWActivity.this.account, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // Query string handed to AESencryption together with the login endpoint; the result is
            // the full request URL passed to Soul.get. bdVid and desginId are read from
            // StringUtils statics.
            StringBuilder str = new StringBuilder("&account=" + account).append("&password=" + password).append("&bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId).append("&is_mini_game=1");
            String url = StringUtils.AESencryption(XYForgetPWActivity.this, str, "https://www.xy.com/sdkv3/account/login");
            Soul.get(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
            }, XYForgetPWActivity.this) {
                @Override
                public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                    // A transport error abandons the flow: this screen finishes and the account
                    // switcher opens.
                    XYForgetPWActivity.this.finish();
                    XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                }

                @Override
                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                    // Only a successful body is decrypted. data.data is decrypted with data.key
                    // and parsed as XYUserInfo, which replaces the shared XYSdkPresenter.userInfo.
                    if (response.body().isSuccess()) {
                        EncryptedResult data = response.body().result;
                        String decryptData = StringUtils.AESdecrypt(data.data, data.key);
                        XYSdkPresenter.userInfo = new Gson().fromJson(decryptData, XYUserInfo.class);
                        // The decrypted record is overwritten with the locally typed account and
                        // password and with type "0", so later code sees the credentials the user
                        // just set.
                        XYSdkPresenter.userInfo.account = XYForgetPWActivity.this.account;
                        XYSdkPresenter.userInfo.password = XYForgetPWActivity.this.password;
                        XYSdkPresenter.userInfo.type = "0";
                        // Status "0" completes the login at once: the channel login is reported
                        // before completeLogin, and the extra verification below is skipped.
                        if (TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                            XYLoginCenter.instance().reportChannelLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                            XYLoginCenter.instance().completeLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                            LogUtils.debug("XYForgetPWActivity 22");
                            return;
                        }
                        // Any other status must be numeric, because Integer.parseInt throws
                        // otherwise. It is passed with verifyId to showCode, whose callback
                        // decides whether the login completes.
                        XYForgetPWActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                            @Override
                            public void fail() {
                                // After a failed extra check, users with saved accounts go to the
                                // account switcher; everyone else goes to the login theme screen
                                // with code 2. This screen finishes in both cases.
                                if (new AccountStore(XYForgetPWActivity.this).getAccounts().size() > 0) {
                                    XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                                } else {
                                    XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class).putExtra("code", 2));
                                }
                                XYForgetPWActivity.this.finish();
                            }

                            @Override
                            public void success(String data) {
                                XYLoginCenter.instance().reportChannelLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                                XYLoginCenter.instance().completeLogin(XYForgetPWActivity.this, XYSdkPresenter.userInfo);
                                LogUtils.debug("XYForgetPWActivity");
                            }
                        });
                        return;
                    }
                    // A non-success body shows the server message and then leaves for the account
                    // switcher, just as a transport error does.
                    ToastUtils.show(XYForgetPWActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                    XYForgetPWActivity.this.finish();
                    XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                }
            });
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for this plain Handler.
            return false;
        }
    });

    /**
     * Entry point for forward navigation. It always records the step in stepHistory, unlike the
     * back paths, which call showStep with isBack set.
     */
    private void goToStep(int step) {
        showStep(step, false);
    }

    /**
     * Sends the slider result, together with the account and the configured risk platform, to the
     * captchaVerify endpoint. Only a decrypted status of "PASS" schedules the login; anything
     * else, including a success body with a different status, shows the reply message and leaves
     * the user on step 5.
     */
    private void verifySlidingCaptcha(final int status, String account, final String password, int sliding_time, String sliding_value, String m_value) {
        String str = "&account=" + account + "&plat=" + XYSdkPresenter.getSettings(this).risk_control_plat;
        Soul.get(StringUtils.AESencryption(this, new StringBuilder(str + "&sliding_time=" + sliding_time).append("&sliding_value=" + sliding_value).append("&m_value=" + m_value), "https://www.xy.com/sdkv3/account/captchaVerify")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                if (response.body().isSuccess()) {
                    EncryptedResult data = response.body().result;
                    // The decrypted reply is parsed as CaptchaVerifyResult, and only its status
                    // field is compared.
                    if (TextUtils.equals("PASS", new Gson().fromJson(StringUtils.AESdecrypt(data.data, data.key), CaptchaVerifyResult.class).status)) {
                        // Removing pending messages before posting keeps at most one login queued,
                        // so several passes within three seconds still produce a single login.
                        XYForgetPWActivity.this.handler.removeMessages(0);
                        XYForgetPWActivity.this.handler.sendEmptyMessageDelayed(0, 3000);
                        return;
                    }
                }
                ToastUtils.show(XYForgetPWActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
            }
        });
    }

    // Steps: 1 choose method, 2 enter account, 3 verify phone, 4 set new password, 5 done and log in
    private void showStep(int step, boolean isBack) {
        // Back navigation passes isBack=true, so the step is shown without being pushed again; the
        // caller has already popped the history.
        if (!isBack) {
            this.stepHistory.add(step);
        }
        this.currentStep = step;
        // Every step starts from the same baseline: all panels hidden, title reset, action button
        // shown, close and back icons hidden. Each case then turns on only what it needs.
        this.topLayout.setVisibility(View.VISIBLE);
        this.selectLayout.setVisibility(View.GONE);
        this.accountLayout.setVisibility(View.GONE);
        this.verifyLayout.setVisibility(View.GONE);
        this.passwordLayout.setVisibility(View.GONE);
        this.successLayout.setVisibility(View.GONE);
        this.actionButton.setVisibility(View.VISIBLE);
        this.closeIcon.setVisibility(View.GONE);
        this.backIcon.setVisibility(View.GONE);
        this.titleText.setText("忘记密码");
        // The liuyan theme in portrait drops the background image; in landscape that theme instead
        // gets a fixed 450 by 370 size in every case below.
        String bg = "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.themePath.contains("liuyan") && !DeviceUtil.isLandscape(this)) {
            bg = "";
        }
        switch (step) {
            case 1:
                // Step 1 uses the small dialog size from XYTheme and hides the action button,
                // because the method rows bound in bindListeners do the navigation.
                if (!ChannelConfig2.themePath.contains("liuyan") || !DeviceUtil.isLandscape(this)) {
                    ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, bg);
                } else {
                    ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackgroundView, 450, 370, bg);
                }
                this.selectLayout.setVisibility(View.VISIBLE);
                this.actionButton.setVisibility(View.GONE);
                this.backIcon.setVisibility(View.VISIBLE);
                return;
            case 2:
                // Step 2 and later use the big dialog size. The action button listener is replaced
                // on every step, so only the current step's handler is ever attached.
                if (!ChannelConfig2.themePath.contains("liuyan") || !DeviceUtil.isLandscape(this)) {
                    ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bg);
                } else {
                    ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackgroundView, 450, 370, bg);
                }
                this.accountLayout.setVisibility(View.VISIBLE);
                this.backIcon.setVisibility(View.VISIBLE);
                this.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str = "";
                        // The click is recorded through StringUtils.openisclick before any
                        // validation, so a press with an empty account is counted too.
                        StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetAccountFind", "1");
                        XYForgetPWActivity.this.account = XYForgetPWActivity.this.accountEdit.getText().toString().trim();
                        // Checks run in this order: empty account first, then the resend throttle,
                        // and only then the network lookup.
                        if (TextUtils.isEmpty(XYForgetPWActivity.this.account)) {
                            ToastUtils.show(XYForgetPWActivity.this, "请输入账号", ToastUtils.TYPE_ERROR);
                        } else if (!TextUtils.equals("重发验证码", XYForgetPWActivity.this.sendCodeText.getText().toString())) {
                            ToastUtils.show(XYForgetPWActivity.this, "操作频繁，请一分钟后再试", ToastUtils.TYPE_HINT);
                        } else {
                            XYForgetPWActivity.this.showLoadingDialog();
                            try {
                                str = URLEncoder.encode(XYForgetPWActivity.this.account, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            Soul.get(StringUtils.AESencryption(XYForgetPWActivity.this, new StringBuilder("&account=" + str), "https://www.xy.com/sdkv3/profile/getUserMobile")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                            }, XYForgetPWActivity.this) {
                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                    // The loading dialog opened before the request is closed as
                                    // soon as a reply body arrives, whatever its outcome.
                                    XYForgetPWActivity.this.dismissLoading();
                                    if (response.body().isSuccess()) {
                                        EncryptedResult data = response.body().result;
                                        // The decrypted reply is parsed as XYOther, and only its
                                        // mobile is kept.
                                        XYForgetPWActivity.this.mobile = new Gson().fromJson(StringUtils.AESdecrypt(data.data, data.key), XYOther.class).mobile;
                                        XYForgetPWActivity.this.isPhoneBound = true;
                                        // The verify panel is shown before the first code is
                                        // requested, so the cleared code boxes and the countdown
                                        // appear on step 3. The send happens automatically,
                                        // without the user pressing resend.
                                        XYForgetPWActivity.this.goToStep(3);
                                        XYForgetPWActivity.this.sendMobileCode(XYForgetPWActivity.this.account, XYForgetPWActivity.this.mobile, 2, "", "", "", "", new XY2CodeCallback() {
                                            @Override
                                            public void fail() {
                                            }

                                            @Override
                                            public void success(String data) {
                                                // The boxes are cleared and the timer restarted only
                                                // after the server accepts the send; on failure the
                                                // label keeps whatever state it had.
                                                XYForgetPWActivity.this.codeView.clearCode();
                                                XYForgetPWActivity.this.codeView.setFocus(0);
                                                XYForgetPWActivity.this.countDownTimer.cancel();
                                                XYForgetPWActivity.this.countDownTimer.start();
                                            }
                                        });
                                    } else if (TextUtils.equals(response.body().errNo, "204")) {
                                        XYForgetPWActivity.this.isPhoneBound = false;
                                        XYForgetPWActivity.this.goToStep(3);
                                    } else {
                                        ToastUtils.show(XYForgetPWActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                                    }
                                }
                            });
                        }
                    }
                });
                return;
            case 3:
                if (!ChannelConfig2.themePath.contains("liuyan") || !DeviceUtil.isLandscape(this)) {
                    ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bg);
                } else {
                    ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackgroundView, 450, 370, bg);
                }
                this.verifyLayout.setVisibility(View.VISIBLE);
                this.backIcon.setVisibility(View.VISIBLE);
                this.showAccountText.setText(this.account);
                // A bound account gets the masked number, a cleared code view focused on its first
                // box, and a relabelled button. An unbound account gets a text resource instead
                // and no button or code view, so the only way out is back.
                if (this.isPhoneBound) {
                    this.statusText.setText("密保手机验证");
                    this.phoneText.setText(StringUtils.settingphone(this.mobile));
                    this.sendCodeText.setVisibility(View.VISIBLE);
                    this.codeView.clearCode();
                    this.codeView.setVisibility(View.VISIBLE);
                    this.codeView.setFocus(0);
                    this.actionButton.setText("完成验证");
                    this.actionButton.setVisibility(View.VISIBLE);
                } else {
                    this.statusText.setText("该账号未绑定手机");
                    this.phoneText.setText(ResourceHelper.getResourceId(this, "string", "xyyou2_bindPhone_tip"));
                    this.sendCodeText.setVisibility(View.GONE);
                    this.codeView.setVisibility(View.GONE);
                    this.actionButton.setVisibility(View.GONE);
                }
                // Manual submit for the code. The code view's finish listener in bindListeners
                // sends the same authCode request automatically once all boxes are filled.
                this.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String codeStr = XYForgetPWActivity.this.codeView.getCodeText();
                        // Anything shorter than six characters is rejected locally, before any
                        // request is sent.
                        if (TextUtils.isEmpty(codeStr) || codeStr.length() < 6) {
                            ToastUtils.show(XYForgetPWActivity.this, "请输入验证码", ToastUtils.TYPE_ERROR);
                            return;
                        }
                        XYForgetPWActivity.this.showLoadingDialog();
                        String str = "";
                        try {
                            str = URLEncoder.encode(XYForgetPWActivity.this.account, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The account is URL-encoded, but the mobile is appended as stored.
                        str = "&account=" + str + "&mobile=" + XYForgetPWActivity.this.mobile;
                        Soul.get(StringUtils.AESencryption(XYForgetPWActivity.this, new StringBuilder(str + "&code=" + codeStr), "https://www.xy.com/sdkv3/profile/authCode")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, XYForgetPWActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                XYForgetPWActivity.this.dismissLoading();
                                if (response.body().isSuccess()) {
                                    EncryptedResult data = response.body().result;
                                    XY2BindPhone bindPhone = new Gson().fromJson(StringUtils.AESdecrypt(data.data, data.key), XY2BindPhone.class);
                                    // Status "0" from the decrypted XY2BindPhone means no extra
                                    // check is needed. Any other numeric status goes through
                                    // showCode with verifyId, and only its success callback
                                    // advances to step 4, so a failed check leaves step 3 on
                                    // screen.
                                    if (TextUtils.equals(bindPhone.status, "0")) {
                                        XYForgetPWActivity.this.goToStep(4);
                                    } else {
                                        XYForgetPWActivity.this.showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2CodeCallback() {
                                            @Override
                                            public void fail() {
                                            }

                                            @Override
                                            public void success(String data) {
                                                XYForgetPWActivity.this.goToStep(4);
                                            }
                                        });
                                    }
                                } else {
                                    ToastUtils.show(XYForgetPWActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                                }
                            }
                        });
                    }
                });
                return;
            case 4:
                this.titleText.setText("设置新密码");
                // The field is cleared each time step 4 is shown, including after going back to
                // step 3 and coming forward again.
                this.passwordEdit.setText("");
                this.accountSetPasswordText.setText("登录账号：" + this.account);
                this.passwordEdit.setFocusable(true);
                this.passwordEdit.setFocusableInTouchMode(true);
                this.passwordEdit.requestFocus();
                // The strength indicator is bound again on every visit to step 4, linking the
                // input to the three level labels and the hint text.
                ViewStyleUtils.bindPasswordStrength(this, this.passwordEdit, this.lowStrengthText, this.middleStrengthText, this.highStrengthText, this.showSafeText);
                if (!ChannelConfig2.themePath.contains("liuyan") || !DeviceUtil.isLandscape(this)) {
                    ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackgroundView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bg);
                } else {
                    ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackgroundView, 450, 370, bg);
                }
                this.passwordLayout.setVisibility(View.VISIBLE);
                this.backIcon.setVisibility(View.VISIBLE);
                this.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The password is trimmed, so leading and trailing spaces are never part
                        // of the saved password.
                        XYForgetPWActivity.this.password = XYForgetPWActivity.this.passwordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(XYForgetPWActivity.this.password)) {
                            ToastUtils.show(XYForgetPWActivity.this, "请输入密码", ToastUtils.TYPE_ERROR);
                            return;
                        }
                        XYForgetPWActivity.this.showLoadingDialog();
                        String password = "";
                        String account = "";
                        try {
                            password = URLEncoder.encode(XYForgetPWActivity.this.password, "UTF-8");
                            account = URLEncoder.encode(XYForgetPWActivity.this.account, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        // Sets the new password for the account through pwdSet; both values are
                        // URL-encoded first.
                        Soul.get(StringUtils.AESencryption(XYForgetPWActivity.this, new StringBuilder("&account=" + account).append("&password=" + password), "https://www.xy.com/sdkv3/profile/pwdSet")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, XYForgetPWActivity.this) {
                            @Override
                            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                XYForgetPWActivity.this.dismissLoading();
                                if (response.body().isSuccess()) {
                                    EncryptedResult data = response.body().result;
                                    XY2BindPhone bindPhone = new Gson().fromJson(StringUtils.AESdecrypt(data.data, data.key), XY2BindPhone.class);
                                    // The reply is parsed as XY2BindPhone, as in the code check.
                                    // Status "0" goes straight to step 5; anything else must pass
                                    // showCode first.
                                    if (TextUtils.equals(bindPhone.status, "0")) {
                                        XYForgetPWActivity.this.goToStep(5);
                                    } else {
                                        XYForgetPWActivity.this.showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2CodeCallback() {
                                            @Override
                                            public void fail() {
                                            }

                                            @Override
                                            public void success(String data) {
                                                XYForgetPWActivity.this.goToStep(5);
                                            }
                                        });
                                    }
                                } else {
                                    ToastUtils.show(XYForgetPWActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                                }
                            }
                        });
                    }
                });
                return;
            case 5:
                // Broadcasts the activity_control action with close_all set to 2 before the
                // success panel is shown; activities registered for that action can react to it.
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 2);
                sendBroadcast(intent);
                if (!ChannelConfig2.themePath.contains("liuyan") || !DeviceUtil.isLandscape(this)) {
                    ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackgroundView, XYTheme.littledialogbackgroundColorWidth, XYTheme.littledialogbackgroundColorHeight, bg);
                } else {
                    ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackgroundView, 450, 370, bg);
                }
                this.successLayout.setVisibility(View.VISIBLE);
                // The top bar is hidden on step 5, and onBackPressed also ignores the back key
                // here, so a completed reset cannot be revisited.
                this.topLayout.setVisibility(View.GONE);
                this.actionButton.setVisibility(View.GONE);
                // Status 2 is the value looked up in risk_control_select; whichever branch
                // checkRiskControl takes, the login ends up running through handler.
                checkRiskControl(this.account, this.password, 2);
                return;
            default:
                return;
        }
    }

    /**
     * Decides whether a risk check must run before the automatic login. If settings are missing,
     * risk_control_status is not "1", or status is not listed in risk_control_select, it just
     * schedules the login after three seconds. Otherwise risk_control_plat picks the verifier, and
     * when no branch applies, control falls through to the final scheduling.
     */
    private void checkRiskControl(final String account, final String password, final int status) {
        if (XYSdkPresenter.getSettings(this) != null && TextUtils.equals("1", XYSdkPresenter.getSettings(this).risk_control_status)) {
            try {
                boolean contains = false;
                // risk_control_select is parsed as a JSON array of status strings. With ["1","2"]
                // and status 2, the loop finds "2" and the check goes ahead. A parse error is
                // treated the same as an unlisted status.
                JSONArray jsonArray = new JSONArray(XYSdkPresenter.getSettings(this).risk_control_select);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (TextUtils.equals("" + status, jsonArray.optString(i))) {
                        contains = true;
                    }
                }
                if (!contains) {
                    this.handler.removeMessages(0);
                    this.handler.sendEmptyMessageDelayed(0, 3000);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.handler.removeMessages(0);
                this.handler.sendEmptyMessageDelayed(0, 3000);
                return;
            }
            if (TextUtils.equals("shumei", XYSdkPresenter.getSettings(this).risk_control_plat)) {
                // In this branch, onSuccess schedules the login, onFailure only shows the message,
                // and onStatus opens a follow-up screen.
                RiskVerifier.getInstance().checkRisk(this, account, password, XYSdkPresenter.getSettings(this).risk_control_plat, status, new RiskVerifier.VerifyListener() {
                    @Override
                    public void onSuccess(String result) {
                        XYForgetPWActivity.this.handler.removeMessages(0);
                        XYForgetPWActivity.this.handler.sendEmptyMessageDelayed(0, 3000);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.show(XYForgetPWActivity.this, msg, ToastUtils.TYPE_ERROR);
                    }

                    @Override
                    public void onStatus(int status) {
                        // Status 1 opens the login theme screen with code 9. Status 2 first sends
                        // a code through RiskVerifier and then opens that screen with code 10.
                        // Both use request 10022, and its result 22001 resumes the login in
                        // onActivityResult.
                        if (status == 1) {
                            XYForgetPWActivity.this.startActivityForResult(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class).putExtra("code", 9).putExtra("isFromForgetPW", true), 10022);
                        } else if (status == 2) {
                            RiskVerifier.getInstance().sendMobileCode(XYForgetPWActivity.this, new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                            }, XYForgetPWActivity.this) {
                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                    // The XYJsonCallback handler runs first; the code screen then
                                    // opens only for a success body, and any other body shows its
                                    // message as a short toast.
                                    super.onSuccess(response);
                                    if (response.body().isSuccess()) {
                                        XYForgetPWActivity.this.startActivityForResult(new Intent(XYForgetPWActivity.this, XYLoginThemeActivity.class).putExtra("code", 10).putExtra("isFromForgetPW", true), 10022);
                                    } else {
                                        Toast.makeText(XYForgetPWActivity.this, response.body().msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
                return;
            }
            if (TextUtils.equals("xy", XYSdkPresenter.getSettings(this).risk_control_plat)) {
                // The slider captcha needs preloaded images. Without any, this branch falls
                // through and the login is scheduled without a check.
                XY2Pics pics = XYSdkPresenter.verifyCodeImages;
                if (pics != null && pics.pics.size() > 0) {
                    XYLoginCenter.instance().swipCaptcha(this);
                    // The callback is kept in the static StringUtils.xy2SlidingCallback and
                    // forwards the slider values, together with the captured status, account and
                    // password, to verifySlidingCaptcha.
                    StringUtils.xy2SlidingCallback = new SlidingCaptchaCallback() {
                        @Override
                        public void onSlidingResult(int sliding_time, String sliding_value, String m_value) {
                            XYForgetPWActivity.this.verifySlidingCaptcha(status, account, password, sliding_time, sliding_value, m_value);
                        }
                    };
                    return;
                }
            }
        }
        // Default path for disabled risk control, an unlisted status, an unknown platform, or the
        // captcha branch without images.
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Collects the name of every package the package manager reports and checks membership; a null
     * package list gives false.
     */
    private boolean isAppInstalled(String appPackage) {
        List<String> pName = new ArrayList<>();
        List<PackageInfo> pInfo = getPackageManager().getInstalledPackages(0);
        if (pInfo != null) {
            for (int i = 0; i < pInfo.size(); i++) {
                pName.add(pInfo.get(i).packageName);
            }
        }
        return pName.contains(appPackage);
    }

    private void applyTheme() {
        // Seeds the history with step 1, so back navigation from step 2 lands on the method choice
        // and a back press there finishes the activity.
        this.stepHistory.add(1);
        // For any theme other than xy3default, the dialog background is sized as in step 1: the
        // theme's small dialog size, or 450 by 370 for liuyan in landscape.
        if (!TextUtils.equals("xy3default/", ChannelConfig2.themePath)) {
            String bg = "xyyou2_bigdialogbackground.png";
            if (ChannelConfig2.themePath.contains("liuyan") && !DeviceUtil.isLandscape(this)) {
                bg = "";
            }
            int width = 450;
            if (!ChannelConfig2.themePath.contains("liuyan") || !DeviceUtil.isLandscape(this)) {
                width = XYTheme.littledialogbackgroundColorWidth;
            }
            int height = 370;
            if (!ChannelConfig2.themePath.contains("liuyan") || !DeviceUtil.isLandscape(this)) {
                height = XYTheme.littledialogbackgroundColorHeight;
            }
            ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackgroundView, width, height, bg);
        }
        // liuyan in landscape gets a transparent main panel; every other case uses the theme
        // background colour with the theme corner radius.
        if (!ChannelConfig2.themePath.contains("liuyan") || !DeviceUtil.isLandscape(this)) {
            this.mainLayout.setBackground(ViewStyleUtils.createViewDrawable(this, this.mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        } else {
            this.mainLayout.setBackground(ViewStyleUtils.createViewDrawable(this, this.mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        }
        // An asset image for the button takes priority; without one, a drawable is built from
        // mainColor and buttonRadius.
        if (ChannelConfig2.findAsset(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setViewSizeAndBackground(this, this.actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            this.actionButton.setBackground(ViewStyleUtils.createViewDrawable(this, this.actionButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }
        ViewStyleUtils.setTextStyle(this.actionButton, XYTheme.buttonSize, XYTheme.buttonColor);
        this.inputAccountLayout.setBackground(ChannelConfig2.getDrawable(this, "xyyou2_inputbox_bg.png"));
        this.passwordInputLayout.setBackground(ChannelConfig2.getDrawable(this, "xyyou2_inputbox_bg.png"));
        this.backIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_gray_back.png"));
        this.closeIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_new_cloes.png"));
        this.phoneSelectIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_phone_forget.png"));
        this.artificialSelectIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_artificial_forget.png"));
        this.appSelectIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_app_forget.png"));
        this.lockIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_lock.png"));
        this.accountIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou3_forgetpw_account.png"));
        // The eye icon's tag records whether the password is shown. The listener in bindListeners
        // casts it to Boolean, so it must be set before any click.
        this.eyeIcon.setTag(false);
        this.eyeIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_eyesclosed.png"));
        this.backIcon.setVisibility(View.VISIBLE);
        ViewStyleUtils.setTextStyle(this.titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(this.tipSelectText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(this.phoneSelectText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(this.artificialSelectText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(this.appSelectText, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(this.tipAccountText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(this.passedText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(this.showAccountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(this.statusText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(this.phoneText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(this.sendCodeText, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(this.accountSetPasswordText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(this.showSafeText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(this.securityText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(this.resetText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(this.loggingInText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(this.changeAccountButton, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(this.accountEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(this.passwordEdit, XYTheme.buttonSize, XYTheme.primaryColor, XYTheme.secondaryColor);
        this.line1.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        this.line2.setBackgroundColor(Color.parseColor(XYTheme.mainColor));
        // Caps the new password input with MaxLengthInputFilter(20, 0).
        this.passwordEdit.setFilters(new InputFilter[]{new MaxLengthInputFilter(20, 0)});
        // These three lines override the closed-eye setup above, so the screen starts with the
        // password visible and the tag set to true.
        this.eyeIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_eyesopen.png"));
        this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        this.eyeIcon.setTag(true);
        this.titleText.setText("忘记密码");
        // The app recovery option appears only when floatSwitchSet contains "5". When it is
        // hidden, or settings are missing, the two filler views are shown in its place.
        if (XYSdkPresenter.getSettings(this) == null || !XYSdkPresenter.getSettings(this).floatSwitchSet.contains("5")) {
            this.appLayout.setVisibility(View.GONE);
            this.fillView1.setVisibility(View.VISIBLE);
            this.fillView2.setVisibility(View.VISIBLE);
            return;
        }
        this.appLayout.setVisibility(View.VISIBLE);
        this.fillView1.setVisibility(View.GONE);
        this.fillView2.setVisibility(View.GONE);
    }

    /**
     * Binds the listeners that do not change between steps. The action button is not bound here
     * because showStep rebinds it for each step.
     */
    private void bindListeners() {
        this.selfHelpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-selfHelp", "1");
                // Self-help is the only method that continues inside this screen; the other two
                // open other screens or apps.
                XYForgetPWActivity.this.goToStep(2);
            }
        });
        this.supportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-support", "1");
                XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYServiceActivity.class));
            }
        });
        this.appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "ForgetMethod-app", "1");
                // If the app is installed, a confirmation dialog offers to open it; otherwise
                // getAppHelp is called with the ForgetVipApp_Android key. Each outcome is logged
                // separately with openisclick.
                if (XYForgetPWActivity.this.isAppInstalled("com.xy.mobiletoken")) {
                    StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-installed", "1");
                    XYForgetPWActivity.this.showMobileTokenDialog();
                    return;
                }
                StringUtils.openisclick(XYForgetPWActivity.this, "1", "", "VipAppInstalled-null", "1");
                XYLoginCenter.instance().getAppHelp(XYForgetPWActivity.this, "ForgetVipApp_Android");
            }
        });
        this.backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same unwinding as onBackPressed: history [1, 2] shows step 1 and leaves [1], and
                // with one entry left the activity finishes. It needs no step 5 guard, because
                // showStep hides this icon on that step.
                if (XYForgetPWActivity.this.stepHistory != null && XYForgetPWActivity.this.stepHistory.size() > 1) {
                    int previousStep = XYForgetPWActivity.this.stepHistory.get(XYForgetPWActivity.this.stepHistory.size() - 2);
                    XYForgetPWActivity.this.stepHistory.remove(XYForgetPWActivity.this.stepHistory.size() - 1);
                    XYForgetPWActivity.this.showStep(previousStep, true);
                    return;
                }
                XYForgetPWActivity.this.finish();
            }
        });
        this.sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend uses the same request as step 2's automatic send. Only a successful send
                // clears the code boxes and restarts the 60 second countdown.
                XYForgetPWActivity.this.sendMobileCode(XYForgetPWActivity.this.account, XYForgetPWActivity.this.mobile, 2, "", "", "", "", new XY2CodeCallback() {
                    @Override
                    public void fail() {
                    }

                    @Override
                    public void success(String data) {
                        XYForgetPWActivity.this.codeView.clearCode();
                        XYForgetPWActivity.this.codeView.setFocus(0);
                        XYForgetPWActivity.this.countDownTimer.cancel();
                        XYForgetPWActivity.this.countDownTimer.start();
                    }
                });
            }
        });
        this.changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops any pending delayed login, so it cannot fire after the user chose to
                // switch accounts.
                XYForgetPWActivity.this.handler.removeMessages(0);
                XYForgetPWActivity.this.startActivity(new Intent(XYForgetPWActivity.this, XYChangeAccountActivity.class));
                XYForgetPWActivity.this.finish();
            }
        });
        this.eyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag switches between visible input (HideReturnsTransformationMethod) and
                // masked input (PasswordTransformationMethod), and the icon image follows the tag.
                if (!(Boolean) XYForgetPWActivity.this.eyeIcon.getTag()) {
                    XYForgetPWActivity.this.eyeIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYForgetPWActivity.this, "xyyou2_eyesopen.png"));
                    XYForgetPWActivity.this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    XYForgetPWActivity.this.eyeIcon.setTag(true);
                } else {
                    XYForgetPWActivity.this.eyeIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYForgetPWActivity.this, "xyyou2_eyesclosed.png"));
                    XYForgetPWActivity.this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    XYForgetPWActivity.this.eyeIcon.setTag(false);
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                XYForgetPWActivity.this.passwordEdit.setSelection(XYForgetPWActivity.this.passwordEdit.getText().length());
            }
        });
        // Fires when the code view reports a finished code, so the code is checked without
        // pressing the button. The request and outcomes match step 3's button; only the message
        // for a short code differs.
        this.codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {
                if (TextUtils.isEmpty(code) || code.length() < 6) {
                    ToastUtils.show(XYForgetPWActivity.this, "短信验证码错误", ToastUtils.TYPE_ERROR);
                    return;
                }
                XYForgetPWActivity.this.showLoadingDialog();
                String str = "";
                try {
                    str = URLEncoder.encode(XYForgetPWActivity.this.account, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                str = "&account=" + str + "&mobile=" + XYForgetPWActivity.this.mobile;
                Soul.get(StringUtils.AESencryption(XYForgetPWActivity.this, new StringBuilder(str + "&code=" + code), "https://www.xy.com/sdkv3/profile/authCode")).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, XYForgetPWActivity.this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYForgetPWActivity.this.dismissLoading();
                        if (response.body().isSuccess()) {
                            EncryptedResult data = response.body().result;
                            XY2BindPhone bindPhone = new Gson().fromJson(StringUtils.AESdecrypt(data.data, data.key), XY2BindPhone.class);
                            if (TextUtils.equals(bindPhone.status, "0")) {
                                XYForgetPWActivity.this.goToStep(4);
                            } else {
                                XYForgetPWActivity.this.showCode(Integer.parseInt(bindPhone.status), 0, bindPhone.verifyId, new XY2CodeCallback() {
                                    @Override
                                    public void fail() {
                                    }

                                    @Override
                                    public void success(String data) {
                                        XYForgetPWActivity.this.goToStep(4);
                                    }
                                });
                            }
                        } else {
                            ToastUtils.show(XYForgetPWActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up views by resource name through ResourceHelper, so each name must exist in the
     * layout set in onCreate.
     */
    private void findViews() {
        this.dialogBackgroundView = findViewById(ResourceHelper.getResourceId(this, "id", "xy_view_bg_forgetPW"));
        this.mainLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_mainui_forgetpw"));
        this.actionButton = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_action_forgetpw"));
        this.topLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_layout_top_forgetpw"));
        this.titleText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_title"));
        this.closeIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_close"));
        this.backIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "iv_query_back"));
        this.selectLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_select_forgetpw"));
        this.accountLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_account_forgetpw"));
        this.verifyLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_verify_forgetpw"));
        this.passwordLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_password_forgetpw"));
        this.inputAccountLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_inputaccount_forgetpw"));
        this.successLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_succ_forgetpw"));
        this.tipSelectText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_tipselect_forgetpw"));
        this.phoneSelectText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_phoneselect_forgetpw"));
        this.artificialSelectText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_rengongselect_forgetpw"));
        this.appSelectText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_appselect_forgetpw"));
        this.phoneSelectIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_phoneselect_forgetpw"));
        this.artificialSelectIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_rengongelect_forgetpw"));
        this.appSelectIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_appselect_forgetpw"));
        this.tipAccountText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_tipaccount_forgetpw"));
        this.passedText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_tongguo_forgetpw"));
        this.showAccountText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_showaccount_forgetpw"));
        this.statusText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_status_forgetpw"));
        this.phoneText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_phone_forgetpw"));
        this.sendCodeText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_send_forgetpw"));
        this.codeView = (XY_CodeView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_cv_code_forgetpw"));
        this.securityText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_anquan_forgetpw"));
        this.accountSetPasswordText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_accountsetpw_forgetpw"));
        this.lockIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_lock_forgetpw"));
        this.eyeIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_eye_forgetpw"));
        this.lowStrengthText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_low_forgetpw"));
        this.middleStrengthText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_middle_forgetpw"));
        this.highStrengthText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_high_forgetpw"));
        this.showSafeText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_showsafe_forgetpw"));
        this.resetText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_chongzhi_forgetpw"));
        this.loggingInText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_logining_forgetpw"));
        this.changeAccountButton = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_changeAccount_forgetpw"));
        this.accountIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_accounticon_forgetpw"));
        this.selfHelpLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_zizhu_forgetpw"));
        this.supportLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_rengong_forgetpw"));
        this.appLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_app_forgetpw"));
        this.fillView1 = findViewById(ResourceHelper.getResourceId(this, "id", "xy_tianchong1_forgetpw"));
        this.fillView2 = findViewById(ResourceHelper.getResourceId(this, "id", "xy_tianchong2_forgetpw"));
        this.accountEdit = (EditText) findViewById(ResourceHelper.getResourceId(this, "id", "xy_et_account_forgetpw"));
        this.passwordInputLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_password_forgetpw"));
        this.passwordEdit = (EditText) findViewById(ResourceHelper.getResourceId(this, "id", "xy_et_password_login"));
        this.line1 = findViewById(ResourceHelper.getResourceId(this, "id", "xy_v_line1_forgetpw"));
        this.line2 = findViewById(ResourceHelper.getResourceId(this, "id", "xy_v_line2_forgetpw"));
    }

    /**
     * Built lazily by showMobileTokenDialog and reused afterwards; the view fields below belong to
     * its content.
     */
    private AlertDialog mobileTokenDialog;
    private View dialogContentView;
    private RelativeLayout dialogContentLayout;
    private RelativeLayout dialogBackLayout;

    /**
     * Creates the dialog once; later calls only show and restyle it. okButton carries the cancel
     * label and just dismisses, while cancelButton carries the open label and launches the app
     * through its launch intent.
     */
    private void showMobileTokenDialog() {
        if (this.mobileTokenDialog == null) {
            this.mobileTokenDialog = new AlertDialog.Builder(this).create();
            this.dialogContentView = LayoutInflater.from(this).inflate(ResourceHelper.getResourceId(this, "layout", "xyyou_dialog_select"), null);
            TextView contentText = (TextView) this.dialogContentView.findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_content_dialog"));
            TextView okButton = (TextView) this.dialogContentView.findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
            TextView cancelButton = (TextView) this.dialogContentView.findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));
            ViewStyleUtils.setTextStyle(contentText, XYTheme.loginTipSize, XYTheme.primaryColor);
            this.dialogBackLayout = (RelativeLayout) this.dialogContentView.findViewById(ResourceHelper.getResourceId(this, "id", "rl_dialog_back"));
            this.dialogContentLayout = (RelativeLayout) this.dialogContentView.findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_content_dialog"));
            okButton.setText("取消");
            cancelButton.setText("打开");
            ViewStyleUtils.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.buttonColor);
            okButton.setBackground(ViewStyleUtils.createCornerDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyleUtils.setTextStyle(okButton, XYTheme.buttonSize, XYTheme.mainColor);
            cancelButton.setBackground(ViewStyleUtils.createViewDrawable(this, cancelButton, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
            contentText.setText("是否打开“XY游戏会员”APP ？");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XYForgetPWActivity.this.startActivity(XYForgetPWActivity.this.getPackageManager().getLaunchIntentForPackage("com.xy.mobiletoken"));
                    XYForgetPWActivity.this.mobileTokenDialog.dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XYForgetPWActivity.this.mobileTokenDialog.dismiss();
                }
            });
        }
        // The content view is set after show(), so it replaces the alert's own layout. In liuyan
        // landscape the window is first sized to 450 by 370 dp.
        this.mobileTokenDialog.show();
        if (ChannelConfig2.themePath.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            this.mobileTokenDialog.getWindow().setLayout(DensityUtils.dp2px(this, 450.0f), DensityUtils.dp2px(this, 370.0f));
        }
        this.mobileTokenDialog.setContentView(this.dialogContentView);
        String bg = "xyyou2_bigdialogbackground.png";
        if (ChannelConfig2.themePath.contains("liuyan") && !DeviceUtil.isLandscape(this)) {
            bg = "";
        }
        // Background sizing mirrors the main dialog: the big dialog size with the theme background
        // colour in general, or a fixed 450 by 370 with transparent content for liuyan landscape.
        if (!ChannelConfig2.themePath.contains("liuyan") || !DeviceUtil.isLandscape(this)) {
            ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, bg);
            this.dialogContentLayout.setBackground(ViewStyleUtils.createViewDrawable(this, this.dialogContentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            return;
        }
        ViewStyleUtils.setViewSizeAndBackground(this, this.dialogBackLayout, 450, 370, bg);
        this.dialogContentLayout.setBackground(ViewStyleUtils.createViewDrawable(this, this.dialogContentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
    }

    @Override
    protected void hideKeyboard(IBinder token) {
        super.hideKeyboard(token);
        // Also hides the keyboard for each box of the code view, because focus can sit in any of
        // them; every child is cast to EditText.
        int count = this.codeView.getChildCount();
        for (int i = 0; i < count; i++) {
            EditText editText = (EditText) this.codeView.getChildAt(i);
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10022 is the risk follow-up screen opened in checkRiskControl. Only result 22001
        // resumes the delayed login; other results leave step 5 waiting.
        if (requestCode == 10022 && resultCode == 22001) {
            this.handler.removeMessages(0);
            this.handler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    @Override
    public void onBackPressed() {
        // Step 5 ignores the back key while the automatic login is pending.
        if (this.currentStep == 5) {
            return;
        }
        // With at most one history entry, the seeded step 1, the activity closes normally.
        // Otherwise the last entry is removed and the previous step is shown without being pushed
        // again.
        if (this.stepHistory == null || this.stepHistory.size() <= 1) {
            super.onBackPressed();
            return;
        }
        int previousStep = this.stepHistory.get(this.stepHistory.size() - 2);
        this.stepHistory.remove(this.stepHistory.size() - 1);
        showStep(previousStep, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews, and both findViews and applyTheme must run
        // before bindListeners, which uses the view fields.
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_xyforget_pw"));
        findViews();
        applyTheme();
        bindListeners();
    }
}
