/*
 * Drives a dialog that binds a first phone to the signed-in account, or swaps an existing login or
 * security phone for a new one, using SMS codes and encrypted requests to the profile service.
 * onCreate reads the "code" intent extra, takes the current phone from StringUtils, and shows
 * either the number input or the current-number view. Button and code listeners then send codes,
 * verify the old phone, and bind or change the number. Screens are integer steps drawn by
 * showStep, and stepHistory acts as a back stack that starts at 20 and is popped by the back arrow
 * and the back key. verifyId, mobile and the resend button's label are shared across the requests,
 * and that label also gates new sends for the 60-second cooldown. A successful bind or change ends
 * with a user-status request whose success refreshes StringUtils and finishes the activity.
 */
package com.xy.common.xysdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2BindPhone;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.KeyboardUtils;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.xy.common.xysdk.widget.XY_CodeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.ArrayList;

public class XYIsBindPhoneActivity extends BaseControlActivity {

    private ImageView bindPhoneIcon;
    private ImageView closeImage;
    private ImageView backImage;
    private View dividerView;
    private EditText mobileEdit;
    private Button getCodeButton;
    private Button resendButton;
    private Button completeButton;
    private Button boundPhoneButton;
    private XY_CodeView codeView;
    /**
     * Number that the next SMS, bind or change request targets. It holds the typed number on the
     * input screen, or currentPhone while the old phone is being verified; the rebind button and
     * showStep(1, true) set it to currentPhone.
     */
    private String mobile;
    private Context context;
    /**
     * Phone already bound for this flow, taken from StringUtils.loginPhone for flow "2" or
     * StringUtils.bindPhone for flow "3". It stays null for flow "1" and any other code, and every
     * branch treats null or empty as a first-time bind.
     */
    private String currentPhone;
    private String verifyId = "";// 短信验证通道ID
    /**
     * Value of the "code" intent extra. "1", "2" and "3" select the post-recharge upgrade texts,
     * the login-phone texts and the security-phone texts. Any other value leaves titles at their
     * layout text and phoneType at 0.
     */
    private String flowCode;
    private LinearLayout encryptedPhoneLayout;
    private LinearLayout loginPhoneLayout;
    private LinearLayout boundPhoneOneLayout;
    private LinearLayout bgShapeLayout;
    private LinearLayout titleLayout;
    private LinearLayout inputMobileLayout;
    private LinearLayout inputCodeLayout;
    private LinearLayout boundPhoneLayout;
    private RelativeLayout dialogBgLayout;
    private RelativeLayout inputShapeLayout;
    private TextView titleText;
    private TextView explainText;
    private TextView codeSentText;
    private TextView codePhoneText;
    private TextView boundPhoneText;
    private TextView boundPhoneOneText;
    private TextView updateSuccessText;
    private TextView bindSuccessText;
    private TextView loginPhoneText;
    private TextView encryptedLoginPhoneText;
    private TextView encryptedPhoneText;
    private ImageView phoneIcon;
    /**
     * Event code of the last sendVerificationCode call: 4 for a first bind, 5 for a rebind. The
     * resend button reuses it, and bindMobile and changeMobile pass it to showCode.
     */
    private int mLastEvent = 0;
    /**
     * Back stack of shown steps. onCreate seeds it with 20, and pops happen only while it holds
     * more than one entry, so showStep can always read its last element. Consecutive repeats are
     * not pushed; for example, a resend that reaches step 1 again leaves [20, 1] unchanged.
     */
    private ArrayList<Integer> stepHistory = new ArrayList<Integer>();
    private int phoneType = 0;//绑定手机还是绑定密保手机  1密保手机  2登录手机
    /**
     * Set true only after changeMobile succeeds. showBindingToast reads it to choose the rebind
     * wording over the first-bind wording.
     */
    private boolean isUpdateDataSuccess = false;


    /**
     * 发送验证码CD倒计时
     */
    private CountDownTimer mCodeTimer = new CountDownTimer(60000, 1000) {

        // The label shows whole seconds left, so 45500 ms displays as 45. Any label other than the
        // finished text makes the get-code and rebind buttons refuse to send.
        @Override
        public void onTick(long millisUntilFinished) {
            resendButton.setEnabled(false);
            resendButton.setTextColor(Color.parseColor(XYTheme.supportColor));
            resendButton.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        // Restoring exactly this text is what allows sending again, because the get-code and
        // rebind handlers compare the label with it. showStep also calls onFinish directly after
        // cancel, to reset the label without waiting for the countdown.
        @Override
        public void onFinish() {
            resendButton.setTextColor(Color.parseColor(XYTheme.highlightColor));
            resendButton.setEnabled(true);
            resendButton.setText("重发验证码");
        }
    };

    /**
     * Runs after a successful phone change. It first issues the user-status request, whose success
     * finishes the activity. Then, only for a login-phone change (flow "2") on an account of type
     * "1" that has an autotoken, it stores the old account name and a login record under the new
     * phone. An empty phone or autotoken skips the local save but not the status request.
     */
    private void cacheAndSaveAccountMsg(String phone) {
        fetchUserStatus(3);
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.autotoken)) {
            return;
        }

        if (TextUtils.equals(flowCode, "2") && TextUtils.equals(XYSdkPresenter.userInfo.type, "1")) {
            AccountStore accountStore = new AccountStore(context);
            accountStore.saveAccount(XYSdkPresenter.userInfo.account);
            XYUserInfo userInfo = XYSdkPresenter.userInfo;
            LoginRecord loginRecord = new LoginRecord(phone, userInfo.password, System.currentTimeMillis(),
                    userInfo.id, userInfo.token, userInfo.type);
            loginRecord.setAutoToken(XYSdkPresenter.userInfo.autotoken);
            // saveAccount above has already stored the previous account name before this line
            // overwrites the in-memory account with the new phone.
            XYSdkPresenter.userInfo.account = phone;
            accountStore.saveRecord(loginRecord);
        }
    }

    /**
     * The conditions are mutually exclusive, so at most one toast is shown. isUpdateDataSuccess
     * selects "换绑" over "绑定". phoneType 1 means security phone, 2 means login phone, and any
     * other value shows nothing.
     */
    private void showBindingToast() {
        if (!isUpdateDataSuccess && phoneType == 1) {
            ToastUtils.show(context, "密保手机绑定成功", ToastUtils.TYPE_SUCCESS);
        } else if (!isUpdateDataSuccess && phoneType == 2) {
            ToastUtils.show(context, "登录手机绑定成功", ToastUtils.TYPE_SUCCESS);
        }
        if (isUpdateDataSuccess && phoneType == 1) {
            ToastUtils.show(context, "密保手机换绑成功", ToastUtils.TYPE_SUCCESS);
        } else if (isUpdateDataSuccess && phoneType == 2) {
            ToastUtils.show(context, "登录手机换绑成功", ToastUtils.TYPE_SUCCESS);
        }
    }

    /**
     * Sends the current token and uid, then decrypts the result with the key that comes back
     * alongside it. The phone fields and flag fields are copied into the static StringUtils
     * fields, which onCreate reads currentPhone from on the next launch. Only a successful
     * response hides the keyboard and finishes the activity; an error response leaves the dialog
     * open.
     */
    private void fetchUserStatus(final int isWho) {
        StringBuilder param = new StringBuilder();
        param.append("bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId)
                .append("&token=" + XYSdkPresenter.userInfo.token).append("&uid=" + XYSdkPresenter.userInfo.id);

        // Parameters are built as a query string and passed with the endpoint to
        // StringUtils.AESencryption. Each of the four requests built in this class follows this
        // same pattern.
        Soul.get(StringUtils.AESencryption(this, param, "https://sdk.example/sdkv3/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {},
                context) {

            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {

                XYCommonResp<EncryptedResult> bean = response.body();

                if (response.body().isSuccess()) {
                    EncryptedResult result = bean.result;
                    String data = StringUtils.AESdecrypt(result.data, result.key);

                    Gson gson = new Gson();
                    XY2AccountManagement management = gson.fromJson(data, XY2AccountManagement.class);

                    StringUtils.bindPhone = management.bindPhone;
                    StringUtils.loginPhone = management.loginMobile;
                    StringUtils.pwdPhone = management.pwdPhone;
                    StringUtils.ismodify = management.ismodify;
                    StringUtils.isetpass = management.isetpass;
                    StringUtils.isbang = management.isbang;
                    StringUtils.islogin = management.islogin;


                    // The code cells are cleared from the IME through hideKeyboard before finish,
                    // so the soft keyboard is not left open after the dialog closes.
                    hideKeyboard(codeView.getWindowToken());
                    finish();


                }
            }
        });

    }

    /**
     * Submits the code typed for the new number, with the verifyId that the latest SMS reply
     * returned. phoneType is sent as both type and verify_type. Status "0" stores islogin, calls
     * cacheAndSaveAccountMsg and marks the update as successful. Any other status first runs
     * through showCode, and the same updates happen only in its success callback.
     */
    public void changeMobile(final int type) {
        showLoadingDialog();
        StringBuilder param = new StringBuilder();
        param.append("verifyId=" + verifyId)
                .append("&code=" + codeView.getCodeText())
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&type=" + phoneType)
                .append("&mobile=" + mobile)
                .append("&account=" + XYSdkPresenter.userInfo.account)
                .append("&verify_type=" + phoneType)
                .append("&is_mini_game=1");

        Soul.get(StringUtils.AESencryption(context, param, "https://sdk.example/sdkv3/profile/changeMobilev2"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {}
                , context) {
            @Override
            public void onSuccess(final Response<XYCommonResp<EncryptedResult>> response) {
                // Loading is dismissed before the body is checked, so it closes for both success
                // and error responses from the server.
                dismissLoading();
                XYCommonResp<EncryptedResult> bean = response.body();

                if (response.body().isSuccess()) {
                    EncryptedResult result = bean.result;
                    // The result arrives as ciphertext plus key, and the decrypted string is JSON
                    // for XY2BindPhone. Its status and islogin fields drive the branches below.
                    String data = StringUtils.AESdecrypt(result.data, result.key);
                    Gson gson = new Gson();
                    final XY2BindPhone bindInfo = gson.fromJson(data, XY2BindPhone.class);


                    // Status "0" completes the change directly. Any other status is an extra check
                    // that showCode runs with mLastEvent and verifyId before the change takes
                    // effect.
                    if (!TextUtils.equals(bindInfo.status, "0")) {
                        // status must be a decimal integer string. Integer.parseInt throws
                        // NumberFormatException otherwise. Non-"0" values are handed to showCode
                        // as the flag.
                        final int flag = Integer.parseInt(bindInfo.status);
                        showCode(flag, mLastEvent, verifyId, new XY2CodeCallback() {
                            @Override
                            public void success(String verifyId) {
                                // The showCode success path and the direct path below run the same
                                // three updates and the same toast, so a change to one should be
                                // mirrored in the other.
                                StringUtils.islogin = bindInfo.islogin;
                                cacheAndSaveAccountMsg(mobile);
                                isUpdateDataSuccess = true;
                                ToastUtils.show(context, response.body().msg, ToastUtils.TYPE_SUCCESS);
                            }

                            @Override
                            public void fail() {
                                ToastUtils.show(context, response.body().msg, ToastUtils.TYPE_ERROR);
                            }
                        });

                    } else {
                        StringUtils.islogin = bindInfo.islogin;
                        cacheAndSaveAccountMsg(mobile);
                        isUpdateDataSuccess = true;
                        ToastUtils.show(context, response.body().msg, ToastUtils.TYPE_SUCCESS);
                    }
                } else {
                    ToastUtils.show(context, response.body().msg, ToastUtils.TYPE_ERROR);

                }
            }

        });
    }

    /**
     * Draws one screen of the flow: 1 is code entry, 2 is new-number entry after the old phone is
     * verified, 3 is the update-success view, and 20 is the start screen showing the current phone
     * or the number input. Forward calls push the step unless it equals the top of stepHistory;
     * back calls leave the stack alone, because the caller has already popped it. Both input
     * layouts are hidden first, so each case turns on only what it needs, and an unknown step
     * leaves both hidden.
     */
    protected void showStep(int step, boolean isBack) {
        if (!isBack) {
            // stepHistory never drops below its seeded 20, so size() - 1 is a valid index here.
            int lastStep = this.stepHistory.get(this.stepHistory.size() - 1);
            LogUtils.debug("config : " + step + "    i : " + lastStep);
            if (lastStep != step) {
                LogUtils.debug("add : " + step);
                this.stepHistory.add(step);
            }

        } else {
            LogUtils.debug("isBack : " + step);
        }
        inputMobileLayout.setVisibility(View.GONE);
        inputCodeLayout.setVisibility(View.GONE);
        switch (step) {
            case 1:
                codePhoneText.setText(StringUtils.getPhone(mobile));

                // In flow "1" the close icon gives way to the back arrow once a code has been
                // sent, so the user can return to number entry.
                if (TextUtils.equals(flowCode, "1")) {
                    closeImage.setVisibility(View.GONE);
                    backImage.setVisibility(View.VISIBLE);
                }


                inputCodeLayout.setVisibility(View.VISIBLE);
                titleText.setText("输入短信验证码");

                // Going back into step 1 comes from step 2 of a rebind. The code screen and the
                // resend again go to the current (old) phone, and any running countdown is cleared.
                if (isBack) {
                    mCodeTimer.cancel();
                    mCodeTimer.onFinish();
                    codeView.clearCode();
                    mobile = currentPhone;
                    codePhoneText.setText(StringUtils.getPhone(currentPhone));
                    codeView.hideInput();
                    updateSuccessText.setVisibility(View.GONE);
                    boundPhoneLayout.setVisibility(View.GONE);

                    boundPhoneButton.setText("发送验证码");
                    // These explain texts matter for routing. They differ from the step-2 strings:
                    // flow "2" breaks the line after a different character, and flow "3" ends with
                    // "。". As a result, a code entered after going back goes to verifyCode again
                    // instead of changeMobile.
                    if (TextUtils.equals(flowCode, "2")) {
                        explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过该\n手机号及短信登录。");

                    } else if (TextUtils.equals(flowCode, "3")) {
                        explainText.setText("绑定密保手机，可用于账号安全验证。");
                    }

                } else {

                    // Forward entry restarts the 60-second countdown even if it is already
                    // running, for example when a resend reaches step 1 again.
                    codeView.clearCode();
                    boundPhoneLayout.setVisibility(View.GONE);
                    codeView.setFocus(0);
                    mCodeTimer.cancel();
                    mCodeTimer.start();
                }

                break;
            case 2:
                // Both branches set the same texts. These exact explain strings are what the
                // complete button and the code listener compare against to choose changeMobile.
                // They stay on screen through the step 1 that follows, because forward entry into
                // step 1 does not touch explainText.
                inputMobileLayout.setVisibility(View.VISIBLE);
                if (isBack) {
                    if (TextUtils.equals(flowCode, "2") && !TextUtils.isEmpty(currentPhone)) {
                        titleText.setText("绑定新登录手机");
                        explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。");

                    } else if (TextUtils.equals(flowCode, "3") && !TextUtils.isEmpty(currentPhone)) {
                        titleText.setText("绑定新密保手机");
                        explainText.setText("绑定密保手机，可用于账号安全验证");

                    }
                } else {
                    if (TextUtils.equals(flowCode, "2") && !TextUtils.isEmpty(currentPhone)) {
                        titleText.setText("绑定新登录手机");
                        explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过\n" + "该手机号及短信登录。");
                    } else if (TextUtils.equals(flowCode, "3") && !TextUtils.isEmpty(currentPhone)) {
                        titleText.setText("绑定新密保手机");
                        explainText.setText("绑定密保手机，可用于账号安全验证");

                    }
                    // Forcing onFinish puts the resend label back to its finished text. The
                    // get-code button requires that text before it will send a code to the new
                    // number.
                    mCodeTimer.cancel();
                    mCodeTimer.onFinish();

                }
                // Any old-phone code is cleared, and focus moves to the number field so the new
                // phone can be typed straight away.
                codeView.clearCode();
                inputCodeLayout.setVisibility(View.GONE);
                mobileEdit.setFocusable(true);
                mobileEdit.setFocusableInTouchMode(true);
                mobileEdit.requestFocus();
                break;
            case 3:


                // The text under the masked new number depends on the account type and on the
                // islogin value stored from the last bind or change response. For type "1", only
                // islogin "1" sets a text, and otherwise the previous text stays.
                titleText.setText("绑定手机更新成功");
                loginPhoneLayout.setVisibility(View.GONE);
                encryptedPhoneLayout.setVisibility(View.GONE);
                boundPhoneOneLayout.setVisibility(View.VISIBLE);
                boundPhoneOneText.setText(StringUtils.getPhone(mobile));

                boundPhoneButton.setText("好的");
                boundPhoneLayout.setVisibility(View.VISIBLE);
                loginPhoneText.setVisibility(View.GONE);
                updateSuccessText.setVisibility(View.VISIBLE);
                bindSuccessText.setVisibility(View.GONE);
                if (TextUtils.equals(XYSdkPresenter.userInfo.type, "1")) {
                    if (TextUtils.equals(StringUtils.islogin, "1")) {
                        updateSuccessText.setText("可使用该手机号登录本账号。");
                    }
                } else {
                    if (!TextUtils.equals(StringUtils.islogin, "1")) {

                        updateSuccessText.setText("当前手机号可用于密保。");

                    } else {

                        updateSuccessText.setText("当前手机可用于登录和密保。");


                    }

                }
                break;
            case 20://显示手机号码
                // This check has the same effect as TextUtils.isEmpty. With a current phone, the
                // masked number and the rebind title are shown; without one, the number input and
                // the first-bind title for the flow code are shown.
                if (!TextUtils.equals(currentPhone, null) && !TextUtils.equals(currentPhone, "")) {//绑定过手机号码
                    inputMobileLayout.setVisibility(View.GONE);

                    if (TextUtils.equals(flowCode, "2") && !TextUtils.isEmpty(currentPhone)) {
                        titleText.setText("换绑登录手机");
                    } else if (TextUtils.equals(flowCode, "3") && !TextUtils.isEmpty(currentPhone)) {
                        titleText.setText("换绑密保手机");
                    }


                    boundPhoneLayout.setVisibility(View.VISIBLE);


                    boundPhoneText.setText(StringUtils.getPhone(currentPhone));
                } else {//没有绑定过手机号
                    if (TextUtils.equals(flowCode, "1")) {
                        backImage.setVisibility(View.GONE);
                        closeImage.setVisibility(View.VISIBLE);
                        titleText.setText("充值成功请升级账号");
                    } else if (TextUtils.equals(flowCode, "2")) {
                        titleText.setText("绑定登录手机");
                    } else if (TextUtils.equals(flowCode, "3")) {
                        titleText.setText("绑定密保手机");
                    }
                    titleLayout.setVisibility(View.VISIBLE);
                    inputMobileLayout.setVisibility(View.VISIBLE);
                }
                // Any partly typed code is cleared, so returning to step 1 later starts from an
                // empty code view.
                codeView.clearCode();
                codeView.hideInput();

                break;
            default:
                break;
        }
    }

    /**
     * 隐藏虚拟键盘
     */
    @Override
    protected void hideKeyboard(IBinder token) {
        super.hideKeyboard(token);
        // Besides the base handling, the IME is hidden for each code cell. Every child of codeView
        // is cast to EditText, so a child of any other type would throw ClassCastException.
        for (int i = 0, j = codeView.getChildCount(); i < j; i++) {
            EditText childAt = (EditText) (codeView.getChildAt(i));
            // 隐藏系统键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//input
            imm.hideSoftInputFromWindow(childAt.getWindowToken(), 0);
        }
    }

    // 跳转到步骤
    protected void goToStep(int step) {
        // Used for forward moves only; back navigation calls showStep with isBack true directly.
        showStep(step, false);
    }

    /**
     * 绑定手机
     */
    public void bindMobile(final int type) {
        // First-time bind: submits the typed number, the code and verifyId. Status "0", or a
        // non-zero status followed by a successful showCode, moves to step 2, refreshes the user
        // status, stores islogin and shows the bind toast. isUpdateDataSuccess is still false on
        // this path, so the toast uses the first-bind wording.
        showLoadingDialog();

        StringBuilder param = new StringBuilder();
        param.append("verifyId=" + verifyId)
                .append("&code=" + codeView.getCodeText())
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&type=" + phoneType)
                .append("&mobile=" + mobile)
                .append("&account=" + XYSdkPresenter.userInfo.account);

        Soul.get(StringUtils.AESencryption(context, param, "https://sdk.example/sdkv3/profile/bindMobileV2"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {}
                , context) {
            @Override
            public void onSuccess(final Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> bean = response.body();

                if (response.body().isSuccess()) {
                    EncryptedResult result = bean.result;
                    String data = StringUtils.AESdecrypt(result.data, result.key);


                    Gson gson = new Gson();
                    final XY2BindPhone bindInfo = gson.fromJson(data, XY2BindPhone.class);

                    if (TextUtils.equals(bindInfo.status, "0")) {
                        // goToStep(2) runs before the status refresh. fetchUserStatus finishes the
                        // activity only if its own request succeeds; otherwise the new-number
                        // screen stays up.
                        goToStep(2);
                        fetchUserStatus(2);
                        StringUtils.islogin = bindInfo.islogin;
                        showBindingToast();
                    } else {

                        // This parse has the same decimal-string requirement as the status parse
                        // in changeMobile.
                        int flag = Integer.parseInt(bindInfo.status);
                        showCode(flag, mLastEvent, verifyId, new XY2CodeCallback() {
                            @Override
                            public void success(String verifyId) {
                                goToStep(2);
                                fetchUserStatus(2);
                                StringUtils.islogin = bindInfo.islogin;
                                showBindingToast();
                            }

                            @Override
                            public void fail() {
                                ToastUtils.show(context, response.body().msg, ToastUtils.TYPE_ERROR);
                            }
                        });

                    }

                } else {
                    ToastUtils.show(context, response.body().msg, ToastUtils.TYPE_ERROR);
                }
            }

        });
    }

    /**
     * 发送验证码
     */
    public void sendVerificationCode(final int selectEventCode) {
        // 保存当前选择的绑定操作，以便后续操作使用
        this.mLastEvent = selectEventCode;

        // Success stores the returned verifyId in both the global user info and this activity,
        // then opens step 1. Failure does nothing here, so the current screen stays as it was.
        XYUserInfo info = XYSdkPresenter.userInfo;
        // Sends the verifyId held so far (the old-phone check's, in a rebind); the reply hands it back.
        sendMobileCode(info.account, mobile, selectEventCode, verifyId,
                "", info.id, info.token, new XY2CodeCallback() {
                    @Override
                    public void success(String verifyId) {
                        // 更新全局中的用户短信通道的verifyId
                        XYSdkPresenter.userInfo.verifyId = verifyId;
                        // 保存短信通道ID
                        XYIsBindPhoneActivity.this.verifyId = verifyId;
                        // 发送验证码成功，跳转至下一步
                        goToStep(1);
                    }

                    @Override
                    public void fail() {
                    }
                });
    }

    /**
     * 校验短信验证码
     */
    public void verifyCode(final int selectEventCode) {
        // Checks the code sent to the old phone during a rebind. The code goes as verifyToken, the
        // event code as type, and phoneType as verify_type. On success, the returned verifyId
        // replaces the held one and step 2 opens for the new number.
        showLoadingDialog();
        StringBuilder param = new StringBuilder();
        param.append("verifyId=" + verifyId)
                .append("&verifyToken=" + codeView.getCodeText())
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&type=" + selectEventCode)
                .append("&verify_type=" + phoneType)
                .append("&mobile=" + mobile);


        Soul.get(StringUtils.AESencryption(context, param, "https://sdk.example/sdkv3/profile/verifyCode"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                new TypeToken<XYCommonResp<EncryptedResult>>() {}
                , context) {
            @Override
            public void onSuccess(final Response<XYCommonResp<EncryptedResult>> response) {
                dismissLoading();
                XYCommonResp<EncryptedResult> bean = response.body();

                if (response.body().isSuccess()) {
                    EncryptedResult result = bean.result;
                    String data = StringUtils.AESdecrypt(result.data, result.key);
                    Gson gson = new Gson();
                    XY2BindPhone bindInfo = gson.fromJson(data, XY2BindPhone.class);
                    // verifyId must be replaced before step 2 opens, because the next
                    // sendVerificationCode from step 2 passes the held value along.
                    verifyId = bindInfo.verifyId;
                    goToStep(2);

                    ToastUtils.show(context, response.body().msg, ToastUtils.TYPE_SUCCESS);
                } else {
                    ToastUtils.show(context, response.body().msg, ToastUtils.TYPE_ERROR);
                }
            }

        });

    }

    /**
     * 点击物理返回键时调用这个函数
     */
    @Override
    public void onBackPressed() {

        // The back key walks the step stack: it pops the current step and redraws the previous one
        // with isBack true. For example, [20, 1, 2] pops 2 and shows step 1. Only when just the
        // seeded 20 remains does it fall through to the default close. Unlike the back arrow, it
        // does not check for the step-2 titles.
        if (this.stepHistory != null && this.stepHistory.size() > 1) {
            int previousStep = this.stepHistory.get(this.stepHistory.size() - 2);
            LogUtils.debug("way : " + previousStep);
            this.stepHistory.remove(this.stepHistory.size() - 1);
            KeyboardUtils.hideSoftInput(XYIsBindPhoneActivity.this);
            showStep(previousStep, true);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Seeding 20 before any showStep call ensures that reading the stack's last element never
        // meets an empty list.
        stepHistory.add(20);
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The layout and every view id are looked up by name at run time through ResourceHelper,
        // so renaming a resource requires changing the matching string here.
        setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_activity_isbind_phone"));

        RelativeLayout title = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_rl_payquery_title"));
        titleText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_title"));
        closeImage = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_close"));
        dividerView = findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_view"));
        backImage = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "iv_query_back"));
        dividerView.setVisibility(View.GONE);
        titleLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_ll_tile"));
        bgShapeLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_isbindphone_bg_shape"));
        dialogBgLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xy_view_bg_isbind_phone"));

        titleLayout.setVisibility(View.VISIBLE);

        inputMobileLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_input_mobile"));
        explainText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_bindphone_explain"));
        phoneIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_account_phone"));
        inputShapeLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_rl_gray_input_shape_phone"));
        mobileEdit = (EditText) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_edit_input_mobile"));
        getCodeButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_bt_input_mobile"));
        inputCodeLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_inputcode"));
        codeSentText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_verification_code_sent"));
        codePhoneText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_code_phone"));
        codeView = (XY_CodeView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_verificationcodeview"));
        resendButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_bt_send_code"));
        completeButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_bt_complete"));
        boundPhoneLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_inbind_phone"));
        boundPhoneOneLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou2_ll_inbind_phoneone"));
        encryptedPhoneLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "lly_xyyou_encryptedphone"));
        loginPhoneLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "lly_xyyou_loginphone"));
        loginPhoneText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_loginphone"));
        bindPhoneIcon = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_iv_account_bindphone"));
        boundPhoneOneText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_inbind_phoneone"));
        encryptedLoginPhoneText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_encrypted_loginphone"));
        encryptedPhoneText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_encrypted_phone"));
        boundPhoneText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_inbind_phone"));
        updateSuccessText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_bindphone_update_successfully"));
        boundPhoneButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_bt_inbind_phone"));
        bindSuccessText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_bindphone_successfully"));


        String backgroundImageName;

        // The background depends on the channel name and the orientation. The matching channel
        // gets a fixed 450 by 370 dialog with a transparent shape in landscape, and a different
        // image name in portrait. All other channels use the big dialog image at the theme size
        // with the theme background color.
        if (ChannelConfig2.channelName.contains("liuyan") && !DeviceUtil.isLandscape(this)) {
            backgroundImageName = "";
        } else {
            backgroundImageName = "xyyou2_bigdialogbackground.png";
        }

        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            ViewStyleUtils.setViewSizeAndBackground(this, dialogBgLayout, 450, 370,
                    backgroundImageName);
            bgShapeLayout.setBackground(ViewStyleUtils.createViewDrawable(this, bgShapeLayout, XYTheme.UIWidth,
                    XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setViewSizeAndBackground(this, dialogBgLayout, XYTheme.bigdialogbackgroundColorWidth,
                    XYTheme.bigdialogbackgroundColorHeight, backgroundImageName);
            bgShapeLayout.setBackground(ViewStyleUtils.createViewDrawable(this, bgShapeLayout, XYTheme.UIWidth,
                    XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }


        ViewStyleUtils.setViewBackground(this, inputShapeLayout, "xyyou2_inputbox_bg.png");

        backImage.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_gray_back.png"));
        closeImage.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_new_cloes.png"));
        phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_account_bindphone.png"));
        bindPhoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_account_bindphone.png"));
        inputShapeLayout.setBackgroundResource(ResourceHelper.getResourceId(this, "drawable", "xyyou2_inputbox_bg"));

        ViewStyleUtils.setTextStyle(getCodeButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(completeButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(boundPhoneButton, XYTheme.buttonSize, XYTheme.buttonColor);
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(explainText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(mobileEdit, XYTheme.buttonSize, XYTheme.primaryColor);
        mobileEdit.setHintTextColor(Color.parseColor(XYTheme.supportColor));
        ViewStyleUtils.setTextStyle(codeSentText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(codePhoneText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(resendButton, XYTheme.buttonSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(loginPhoneText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(boundPhoneText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(encryptedLoginPhoneText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(encryptedPhoneText, XYTheme.accountSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(boundPhoneOneText, XYTheme.loginTipSize, XYTheme.secondaryColor);

        // The button image asset is used when it exists; otherwise each of the three buttons gets
        // a rounded drawable in the theme's main color.
        if (ChannelConfig2.findAsset(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setViewSizeAndBackground(this, getCodeButton, XYTheme.buttonWidth, XYTheme.buttonHeight,
                    "xyyou2_clickbutton.png");
            ViewStyleUtils.setViewSizeAndBackground(this, completeButton, XYTheme.buttonWidth, XYTheme.buttonHeight,
                    "xyyou2_clickbutton.png");
            ViewStyleUtils.setViewSizeAndBackground(this, boundPhoneButton, XYTheme.buttonWidth, XYTheme.buttonHeight,
                    "xyyou2_clickbutton.png");
        } else {
            getCodeButton.setBackground(ViewStyleUtils.createViewDrawable(this, getCodeButton, XYTheme.buttonWidth,
                    XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));

            completeButton.setBackground(ViewStyleUtils.createViewDrawable(this, completeButton, XYTheme.buttonWidth,
                    XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));

            boundPhoneButton.setBackground(ViewStyleUtils.createViewDrawable(this, boundPhoneButton, XYTheme.buttonWidth,
                    XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));

        }


        ViewStyleUtils.setTextStyle(updateSuccessText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(bindSuccessText, XYTheme.giftSize, XYTheme.supportColor);

        // The flow code selects which stored phone is current. Codes other than "2" and "3" leave
        // currentPhone null and take the first-bind branch below.
        flowCode = getIntent().getStringExtra("code");
        if (TextUtils.equals(flowCode, "2")) {
            currentPhone = StringUtils.loginPhone;
        } else if (TextUtils.equals(flowCode, "3")) {
            currentPhone = StringUtils.bindPhone;
        }
        backImage.setVisibility(View.VISIBLE);
        LogUtils.debug("===bindPhone" + currentPhone + "code" + flowCode);
        // With no current phone, the number input is shown and phoneType is set: 1 for flows "1"
        // and "3", and 2 for flow "2". Otherwise, the current-number view is shown with the rebind
        // button, whose click sends a code to the old phone.
        if (TextUtils.isEmpty(currentPhone)) {

            inputMobileLayout.setVisibility(View.VISIBLE);
            if (TextUtils.equals(flowCode, "1")) {
                closeImage.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.GONE);

                titleText.setText("充值成功请升级账号");
                explainText.setText("请绑定手机，以防账号遗失，确保资金安全。");
                phoneType = 1;
            } else if (TextUtils.equals(flowCode, "2")) {
                titleText.setText("绑定登录手机");
                explainText.setText("每个登录手机仅可绑定一个账号，绑定后可通过该\n" + "手机号及短信登录。");
                phoneType = 2;

            } else if (TextUtils.equals(flowCode, "3")) {
                titleText.setText("绑定密保手机");
                explainText.setText("绑定密保手机，可用于账号安全验证。");
                phoneType = 1;
            }
        } else {//对应修改原本绑定的手机号码

            inputMobileLayout.setVisibility(View.GONE);
            boundPhoneLayout.setVisibility(View.VISIBLE);
            boundPhoneText.setVisibility(View.GONE);
            loginPhoneText.setText("当前绑定的手机号是：");
            encryptedPhoneLayout.setVisibility(View.GONE);
            bindSuccessText.setVisibility(View.GONE);

            loginPhoneText.setTextSize(13F);
            loginPhoneLayout.setVisibility(View.VISIBLE);
            boundPhoneOneLayout.setVisibility(View.VISIBLE);

            if (TextUtils.equals(flowCode, "2") && !TextUtils.isEmpty(currentPhone)) {
                titleText.setText("换绑登录手机");
                boundPhoneOneText.setText(StringUtils.getPhone(currentPhone));

                boundPhoneButton.setText("立即换绑");
                phoneType = 2;
            } else if (TextUtils.equals(flowCode, "3") && !TextUtils.isEmpty(currentPhone)) {
                titleText.setText("换绑密保手机");
                boundPhoneOneText.setText(StringUtils.getPhone(currentPhone));
                boundPhoneButton.setText("立即换绑");

                phoneType = 1;
            }

            SpannableString phoneHint = new SpannableString("请输入新手机号");
            // The hint asks for a new number, because in a rebind this field is only reached at
            // step 2.
            mobileEdit.setHint(phoneHint);
        }

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the step-2 screen of a rebind, recognized by its title, the back arrow closes
                // the dialog instead of returning to code entry. Elsewhere it pops stepHistory
                // like the back key, and it closes the dialog once only the seed is left.
                if (stepHistory != null && stepHistory.size() > 1) {
                    if (!titleText.getText().toString().equals("绑定新登录手机") && !titleText.getText().toString().equals("绑定新密保手机")) {
                        int previousStep = stepHistory.get(stepHistory.size() - 2);
                        LogUtils.debug("way : " + previousStep);
                        stepHistory.remove(stepHistory.size() - 1);
                        KeyboardUtils.hideSoftInput(XYIsBindPhoneActivity.this);
                        showStep(previousStep, true);
                        return;
                    } else {
                        KeyboardUtils.hideSoftInput(mobileEdit,
                                context);
                        finish();
                        return;
                    }
                }
                KeyboardUtils.hideSoftInput(mobileEdit, context);
                finish();
            }
        });
        // 点击关闭控件事件
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(mobileEdit, context);
                finish();
            }
        });

        // 获取验证码按钮点击事件
        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取用户输入的手机号码
                mobile = mobileEdit.getText().toString().trim();
                if ("".equals(mobile) || mobile == null) {
                    ToastUtils.show(context, "请输入手机号", ToastUtils.TYPE_HINT);
                } else {
                    // The number must be exactly 11 characters after trimming; no digit check is
                    // made here. A send is allowed only while the resend label shows its finished
                    // text, meaning no countdown is running. With no current phone the event code
                    // is 4; otherwise it is 5, and the new number must differ from currentPhone.
                    if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
                        if (resendButton.getText().toString().equals("重发验证码")) {
                            if (TextUtils.equals(currentPhone, null) || TextUtils.equals(currentPhone, "")) {
                                sendVerificationCode(4);

                            } else if (!mobile.equals(currentPhone)) {
                                sendVerificationCode(5);
                            } else {
                                ToastUtils.show(context, "新手机不能与老手机相同", ToastUtils.TYPE_ERROR);
                            }


                        } else {
                            ToastUtils.show(context, "操作频繁，请一分钟后再试", ToastUtils.TYPE_HINT);
                        }
                    } else {
                        ToastUtils.show(context, "手机号格式错误", ToastUtils.TYPE_ERROR);
                    }

                }

            }
        });
        // 重发验证码按钮点击事件
        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resend restarts the countdown at once, before the request returns, and reuses
                // mLastEvent, so it repeats whichever send (4 or 5) came last. mobile is not
                // re-read from the input, so the code goes to the same number as before.
                codeView.clearCode();
                codeView.setFocus(0);
                mCodeTimer.cancel();
                mCodeTimer.start();

                sendVerificationCode(mLastEvent);
            }
        });

        // 完成按钮点击事件
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a code of exactly six characters passes here, while the code listener below
                // accepts six or more.
                if (codeView.getCodeText().length() == 6) {
                    // The routing here depends on the exact explain text. Only the strings set in
                    // step 2 (with the line break before "该手机号", or the security-phone text
                    // without a trailing "。") match. They mark that the old phone has been
                    // verified and the typed number is the new one, so the code goes to
                    // changeMobile. Any other text goes to bindMobile when there is no current
                    // phone, or to verifyCode(5) to check the old phone first.
                    if (explainText.getText().toString().equals("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。")
                            || explainText.getText().toString().equals("绑定密保手机，可用于账号安全验证")) {
                        changeMobile(5);
                        return;
                    } else {
                        // bindMobile is used only when there is no current phone, and the keyboard
                        // and code input are closed once the request has started.
                        if (TextUtils.equals(currentPhone, null) || TextUtils.equals(currentPhone, "")) {
                            bindMobile(4);
                            StringUtils.closeSoftKeyboard(XYIsBindPhoneActivity.this);
                            codeView.hideInput();
                            return;
                        }
                        verifyCode(5);

                    }
                } else {
                    ToastUtils.show(context, "短信验证码错误", ToastUtils.TYPE_ERROR);
                }


            }
        });

        // 验证码输入监听事件
        codeView.setOnCodeFinishListener(new XY_CodeView.CodeFinishListener() {
            @Override
            public void onCodeFinish(String code) {

                // Same routing as the complete button, triggered when the code view reports
                // completion. The emptiness test here uses TextUtils.isEmpty, which has the same
                // effect as the null-and-empty comparison used above.
                if (!TextUtils.isEmpty(code) && code.length() >= 6) {

                    if (explainText.getText().toString().equals("每个登录手机仅可绑定一个账号，绑定后可通过\n该手机号及短信登录。")
                            || explainText.getText().toString().equals("绑定密保手机，可用于账号安全验证")) {
                        changeMobile(5);
                        return;
                    } else {
                        if (TextUtils.isEmpty(currentPhone)) {
                            bindMobile(4);
                            StringUtils.closeSoftKeyboard(XYIsBindPhoneActivity.this);
                            codeView.hideInput();
                            return;
                        }
                        verifyCode(5);

                    }
                } else {
                    ToastUtils.show(context, "短信验证码错误", ToastUtils.TYPE_ERROR);
                }

            }
        });

        boundPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label encodes its role. "好的", set by step 3, closes the dialog. Any
                // other label starts a rebind by sending event 5 to the current phone, subject to
                // the same countdown gate as the get-code button.
                if (TextUtils.equals(boundPhoneButton.getText().toString(), "好的")) {
                    finish();
                } else {
                    if (resendButton.getText().toString().equals("重发验证码")) {
                        mobile = currentPhone;
                        sendVerificationCode(5);
                    } else {
                        ToastUtils.show(context, "操作频繁，请一分钟后再试", ToastUtils.TYPE_HINT);
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so that it stops calling into resendButton once the activity is
        // destroyed.
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the update-success title is shown, the back key is consumed by returning true, so
        // it never reaches the step stack. Other keys, and all other screens, use the default
        // handling.
        if (titleText.getText().toString().equals("绑定手机更新成功")) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    return true;
                default:
                    break;
            }

        }

        return super.onKeyDown(keyCode, event);

    }


}
