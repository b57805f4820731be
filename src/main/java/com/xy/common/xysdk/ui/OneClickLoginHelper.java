/*
 * Drives one-click phone login through the CtAuth SDK. initTySdk initializes the SDK once from
 * XYSdkPresenter.config. preLogin prefetches a number and records in StringUtils.isOneClickLogin
 * whether one-click login is available. openAuthPage shows the SDK's mini auth page, built from
 * channel-specific layouts and XYTheme values; a successful result yields accessCode and authCode,
 * which fetchUserInfo sends to the server before the decrypted user info goes to
 * XYSdkPresenter.userInfo and XYLoginCenter. Failure paths close the auth page and clear
 * StringUtils.isHideLogin, and preLogin counts down XYLoginCenter's init latch on each early
 * return and at the end of its callback.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import cn.com.chinatelecom.account.sdk.AuthPageConfig;
import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.com.chinatelecom.account.sdk.inter.OnViewClickListener;
import cn.com.chinatelecom.account.sdk.inter.UiHandler;

import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.AgreementSpan;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.ChannelConfig2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickLoginHelper {
    /**
     * Created on the first getInstance call and never cleared here, so sdkInitialized, authCode
     * and accessCode persist from one login attempt to the next.
     */
    private static OneClickLoginHelper instance;
    /**
     * Set by initTySdk even when the appid or appkey is absent, so no retry happens; it stays
     * false only if config is null or init throws.
     */
    private boolean sdkInitialized = false;
    /**
     * Written only by a successful auth page result and sent, with accessCode, by fetchUserInfo.
     */
    private String authCode; // 授权码
    /**
     * Written both by preLogin's callback and by openAuthPage's success branch, so fetchUserInfo
     * sends whichever value was stored last.
     */
    String accessCode;

    //获取单例实例
    public static OneClickLoginHelper getInstance() {
        if (instance == null) {
            instance = new OneClickLoginHelper();
        }
        return instance;
    }

    private OneClickLoginHelper() {
    }


    /**
     * Exceptions are swallowed so a failure here cannot break the SDK callback that calls it;
     * preLogin uses it so the latch advances whether pre-login succeeds, fails or is skipped.
     */
    public void releaseInitLatch() {
        try {
            XYLoginCenter.instance().initCountDownLatch.countDown();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    public void initTySdk(Activity activity) {
        try {
            // Once the flag is set, later calls return at once, so the SDK is initialized once.
            if (sdkInitialized) {
                return;
            }
            // Returning here leaves sdkInitialized false, so a later call made after config is
            // loaded still initializes the SDK.
            if (XYSdkPresenter.config == null) {
                return;
            }
            // Without both credentials the SDK is not initialized, yet the flag below is still
            // set, so later calls do not retry even if credentials appear afterwards.
            if (XYSdkPresenter.config.isTYAppid() && XYSdkPresenter.config.isTYAppkey()) {
                CtAuth.getInstance().init(activity.getApplicationContext(), XYSdkPresenter.config.tyappid, XYSdkPresenter.config.tyappkey, true);
                Log.e("tysdk", "init");
            }
            sdkInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context must be an Activity, because the network check casts it and throws
     * ClassCastException otherwise.
     */
    public void preLogin(final Context context) {
        if (!StringUtils.isNetworkConnected((Activity) context)) {
            StringUtils.isOneClickLogin = false;
            releaseInitLatch();
            return;
        }
        // Unlike the other early returns, this one releases the latch but leaves isOneClickLogin
        // at its previous value.
        if (XYSdkPresenter.config == null) {
            releaseInitLatch();
            return;
        }

        if (!(XYSdkPresenter.config.isTYAppid() && XYSdkPresenter.config.isTYAppkey())) {
            StringUtils.isOneClickLogin = false;
            releaseInitLatch();
            return;
        }

        Log.e("tysdk", "preLogin");
        CtAuth.getInstance().requestPreLogin(
                null,
                new ResultListener() {
                    @Override
                    public void onResult(final String params) {
                        try {
                            JSONObject json = new JSONObject(params);
                            int code = json.getInt("result");
                            // The flag is set true before the data is read, so if data lacks
                            // operatorType, expiredTime or accessCode, the getter throws
                            // JSONException and the catch sets it back to false.
                            if (code == 0) {
                                StringUtils.isOneClickLogin = true;
                                JSONObject data = new JSONObject(json.getString("data"));
                                // These two values are discarded; the calls only make a missing
                                // key fail into the catch block.
                                data.getString("operatorType");
                                data.getInt("expiredTime");
                                accessCode = data.getString("accessCode");
                                StringUtils.isHideLogin = false;
                                Log.e("tysdk", "success");
                            } else {
                                String msg = json.getString("msg");
                                Log.e("tysdk", "code:" + code + "||msg:" + msg);
                                StringUtils.isOneClickLogin = false;
                            }
                        } catch (JSONException e) {
                            StringUtils.isOneClickLogin = false;
                            e.printStackTrace();
                        }
                        Log.e("tysdk", "preLogin wait");
                        // Reached after success, a non-zero code and a JSON failure alike, so the
                        // latch is counted down once per callback.
                        releaseInitLatch();
                    }
                });
    }

    // 打开认证页面
    public void openAuthPage(final BaseControlActivity activity) {
        // Both configs are rebuilt on each call from the current channel and theme. The listener
        // routes code 0 to fetchUserInfo when online, or closes the page and falls back when
        // offline; codes 80200 and 80201 close the page and open the login page; any other code
        // closes it and only shows the SDK message.
        AuthPageConfig authPageConfig = buildAuthPageConfig(activity);
        AuthViewConfig authViewConfig = buildAuthViewConfig(activity);
        CtAuth.getInstance().openMiniAuthActivity(activity, authPageConfig, authViewConfig, new ResultListener() {
            @Override
            public void onResult(String result) {
                try {
                    // 解析登录结果
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("result");
                    if (code == 0) { // 登录成功
                        // operatorType and expiredTime are read only to check that they exist; a
                        // missing key lands in the catch, which closes the page and navigates.
                        JSONObject data = new JSONObject(json.getString("data"));
                        data.getString("operatorType");
                        data.getInt("expiredTime");
                        accessCode = data.getString("accessCode");
                        authCode = data.getString("authCode");
                        if (StringUtils.isNetworkConnected(activity)) {
                            fetchUserInfo(activity);
                        } else {
                            CtAuth.getInstance().finishMiniAuthActivity();
                            StringUtils.isHideLogin = false;
                            navigateToLoginPage(activity);
                        }

                    } else {
                        String msg = json.getString("msg");
                        // 关闭授权页面
                        CtAuth.getInstance().finishMiniAuthActivity();
                        // Only these two codes fall back to the login page; any other non-zero
                        // code shows the SDK's message and leaves the current activity open.
                        if (code == 80200 || code == 80201) {
                            StringUtils.isHideLogin = false;
                            navigateToLoginPage(activity);
                        } else {
                            ToastUtils.showToast(activity, msg, ToastUtils.TYPE_ERROR);
                            StringUtils.isHideLogin = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable result closes the auth page and falls back to the login page.
                    CtAuth.getInstance().finishMiniAuthActivity();
                    StringUtils.isHideLogin = false;
                    navigateToLoginPage(activity);
                }
            }
        });
    }

    /**
     * Channel substrings are tested in order and the first match wins: a name containing both
     * "default" and "liuyan" gets the white layout, yet the size check below still gives it the
     * liuyan landscape size. A name matching none of them gets the black layout.
     */
    private AuthPageConfig buildAuthPageConfig(Context context) {
        int layoutId;
        // 根据渠道选择布局
        if (ChannelConfig2.channelName.contains("default")) {
            layoutId = ResourceHelper.getResourceId(context, "layout", "ct_account_mini_auth_activity_dynamic_white");
        } else if (ChannelConfig2.channelName.contains("lzzxgame")) {
            layoutId = ResourceHelper.getResourceId(context, "layout", "ct_account_mini_auth_activity_dynamic_lzzx");
        } else if (ChannelConfig2.channelName.contains("liuyan")) {
            layoutId = ResourceHelper.getResourceId(context, "layout", "ct_account_mini_auth_activity_dynamic_liuyan");
        } else if (ChannelConfig2.channelName.contains("qmjhgame")) {
            layoutId = ResourceHelper.getResourceId(context, "layout", "ct_account_mini_auth_activity_dynamic_qmjh");
        } else if (ChannelConfig2.channelName.contains("sgccbgame")) {
            layoutId = ResourceHelper.getResourceId(context, "layout", "ct_account_mini_auth_activity_dynamic_sgccb");
        } else {
            layoutId = ResourceHelper.getResourceId(context, "layout", "ct_account_mini_auth_activity_dynamic_black");
        }
        ((Activity) context).getWindow().getLayoutInflater().inflate(layoutId, null);

        // XYTheme.UIWidth and UIHeight are treated as dp and converted by DisplayUtils.dp below; a
        // liuyan channel in landscape overrides them with 450 by 370 dp.
        int width = XYTheme.UIWidth;
        int height = XYTheme.UIHeight;
        if (ChannelConfig2.channelName.contains("liuyan") && DeviceUtil.isLandscape(context)) {
            width = 450;
            height = 370;
        }
        // The view ids are positional and must follow the parameter order of
        // setAuthActivityViewIds, with two slots passed 0. Each id is looked up by name, so
        // renaming a view in the layouts must be mirrored here.
        return new AuthPageConfig.Builder()
                .setAuthActivityLayoutId(layoutId)
                .setAuthActivityViewIds(
                        ResourceHelper.getResourceId(context, "id", "ct_account_nav_goback"),
                        ResourceHelper.getResourceId(context, "id", "ct_account_desensphone"),
                        0,
                        ResourceHelper.getResourceId(context, "id", "ct_account_login_btn"),
                        ResourceHelper.getResourceId(context, "id", "ct_account_login_loading"),
                        ResourceHelper.getResourceId(context, "id", "ct_account_login_text"),
                        ResourceHelper.getResourceId(context, "id", "ct_account_other_login_way"),
                        0,
                        ResourceHelper.getResourceId(context, "id", "ct_auth_privacy_text")
                )
                .setMiniAuthActivityStyle(com.ys.floatingitem.DisplayUtils.dp(context, width), com.ys.floatingitem.DisplayUtils.dp(context, height), Gravity.CENTER)

                .setWebviewActivityLayoutId(ResourceHelper.getResourceId(context, "layout", "ct_account_privacy_webview_activity"))
                .setWebviewActivityViewIds(
                        ResourceHelper.getResourceId(context, "id", "ct_account_webview_goback"),
                        ResourceHelper.getResourceId(context, "id", "ct_account_progressbar_gradient"),
                        ResourceHelper.getResourceId(context, "id", "ct_account_webview")
                )
                .setStartActivityTransition(ResourceHelper.getResourceId(context, "anim", "push_bottom_in"), 0)
                .setFinishActivityTransition(0, ResourceHelper.getResourceId(context, "anim", "push_bottom_out"))
                .build();
    }

    // 初始化 AuthViewConfig 配置
    private AuthViewConfig buildAuthViewConfig(final Context context) {
        // Colours come from XYTheme strings through Color.parseColor, which throws
        // IllegalArgumentException on a malformed value. Vertical offsets of 70, 110 and 170 dp,
        // for the number, the login button and the other-login link, go through dp2px; the privacy
        // text comes from buildPrivacyText.
        AuthViewConfig.Builder builder = new AuthViewConfig.Builder()
                // 标题栏背景和标题
                .setNavParentView(ResourceHelper.getResourceId(context, "id", "ct_account_nav_layout"), Color.parseColor("#00000000"))
                .setNavTitleView(ResourceHelper.getResourceId(context, "id", "ct_account_nav_title"), "免密登录", Color.parseColor(XYTheme.primaryColor), XYTheme.loginTipSize)

                // 手机号
                .setDesinNumberView(ResourceHelper.getResourceId(context, "id", "ct_account_desensphone"),
                        Color.parseColor(XYTheme.primaryColor), XYTheme.loginTipSize, dp2px(context, 70))

                // 登录按钮
                .setLoginParentView(ResourceHelper.getResourceId(context, "id", "ct_account_login_btn"),
                        0, 0, dp2px(context, XYTheme.buttonWidth), dp2px(context, XYTheme.buttonHeight), dp2px(context, 110))
                .setLoginBtnView(ResourceHelper.getResourceId(context, "id", "ct_account_login_text"),
                        "本机号码一键登录", Color.parseColor(XYTheme.buttonColor), XYTheme.buttonSize)
                .setLoginLoadingView(ResourceHelper.getResourceId(context, "id", "ct_account_login_loading"),
                        ResourceHelper.getResourceId(context, "drawable", "ct_account_login_loading_icon"))

                // 其他登录方式
                .setOtherLoginView(ResourceHelper.getResourceId(context, "id", "ct_account_other_login_way"),
                        dp2px(context, 170), "其他帐号登录", Color.parseColor(XYTheme.supportColor), 13, false)

                // 隐私协议
                .setPrivacyParentView(ResourceHelper.getResourceId(context, "id", "ct_auth_privacy_layout"), dp2px(context, 12))
                .setPrivacyTextView(ResourceHelper.getResourceId(context, "id", "ct_auth_privacy_text_dynamic"), buildPrivacyText(context))
                .setPrivacyGoBackResId(ResourceHelper.getResourceId(context, "id", "ct_account_webview_goback"),
                        ResourceHelper.getResourceId(context, "drawable", "ct_account_auth_goback_selector"));
        //点击事件
        int loginBtnId = ResourceHelper.getResourceId(context, "id", "ct_account_login_btn");
        // Declared final because the click listener below reads it.
        final int checkboxId = ResourceHelper.getResourceId(context, "id", "ct_auth_privacy_checkbox");
        List<Integer> ids = new ArrayList<>();
        ids.add(loginBtnId);
        ids.add(checkboxId);
        // The listener is registered on both the login button and the checkbox.
        builder.setViewClickListener(ids, new OnViewClickListener() {
            @Override
            public void onClick(View view, UiHandler uiHandler) {
                // Only a view whose tag is a String parsing to 0 is handled; a non-String or
                // non-numeric tag throws. When the box is checked, continueExecution is called on
                // the UiHandler; otherwise a toast is shown and continueExecution is not called.
                if (Integer.parseInt((String) view.getTag()) == 0) {
                    boolean isCheck = ((CheckBox) uiHandler.findViewById(checkboxId)).isChecked();
                    if (isCheck) {
                        uiHandler.continueExecution();
                    } else {
                        ToastUtils.show(context, "请先勾选协议");
                    }
                }
            }
        });
        return builder.build();
    }

    // dp转px
    private static int dp2px(Context context, float dpValue) {
        // Rounds to the nearest pixel for positive values: at density 2.75, 70 dp gives 70 × 2.75
        // + 0.5 = 193.0, so 193 px; at density 3.0, 110 dp gives 330.5, which truncates to 330.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Public and static so it can build the text without an instance. The null typrivacyUrl is
     * replaced with an empty string only when settings exist.
     */
    public static SpannableStringBuilder buildPrivacyText(final Context context) {
        if (XYSdkPresenter.getSettings(context) != null && XYSdkPresenter.getSettings(context).typrivacyUrl == null) {
            XYSdkPresenter.getSettings(context).typrivacyUrl = "";
        }
        // The span offsets are hard-coded against this literal, and each end is exclusive. 5 to 18
        // covers the first bracketed title including both 《 and 》, 22 to 28 the second and 29 to
        // 35 the third, so any edit to the text needs new offsets. The first span links
        // CtAuth.getCtPrivacyUrl; the other two link the settings' agreementUrl and privacyUrl.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("登录即同意《天翼账号服务与隐私协议》与本平台《用户协议》及《隐私协议》");
        spannableStringBuilder.setSpan(
                new AgreementSpan(
                        context,
                        CtAuth.getCtPrivacyUrl(),
                        "服务与隐私协议",
                        Color.parseColor(XYTheme.highLevelColor)
                ),
                5,
                18,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableStringBuilder.setSpan(
                new AgreementSpan(
                        context,
                        XYSdkPresenter.getSettings(context).agreementUrl,
                        "用户协议及隐私协议",
                        Color.parseColor(XYTheme.highLevelColor)
                ),
                22,
                28,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableStringBuilder.setSpan(
                new AgreementSpan(
                        context,
                        XYSdkPresenter.getSettings(context).privacyUrl,
                        "用户协议及隐私协议",
                        Color.parseColor(XYTheme.highLevelColor)
                ),
                29,
                35,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableStringBuilder;
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo(final BaseControlActivity activity) {

        // Builds "&accessCode=…&authCode=…" from the fields stored by openAuthPage. AESencryption
        // combines it with the endpoint, and its return value is the URL that Soul.get fetches;
        // the TypeToken lets JsonCallback parse the body as XYCommonResp<EncryptedResult>.
        StringBuilder sb = new StringBuilder();
        sb.append("&accessCode=" + accessCode);
        sb.append("&authCode=" + authCode);

        Soul.get(
                StringUtils.AESencryption(
                        activity, sb, "https://www.xy.com/xyapi/autoLogin/getAuthUserInfo"
                ))
                .execute(new JsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        try {
                            XYCommonResp<EncryptedResult> resp = response.body();
                            // On success, isHideLogin is set first and handleAutoLogin runs, which
                            // may start a new prefetch that overwrites accessCode. The auth page
                            // is then closed, and result.data is decrypted with result.key into
                            // XYUserInfo.
                            if (response.body().isSuccess()) {//登录成功
                                StringUtils.isHideLogin = true;

                                //自动登录设置
                                handleAutoLogin(activity);

                                // 关闭授权页面
                                CtAuth.getInstance().finishMiniAuthActivity();
                                String loginInfo = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                                LogUtils.log("loginHttp: " + loginInfo);
                                Gson gson = new Gson();
                                XYUserInfo info = gson.fromJson(loginInfo, XYUserInfo.class);
                                XYSdkPresenter.userInfo = info;
                                // account is copied from mobile and type forced to "1" before the
                                // status check, so both branches below report the same user
                                // fields.
                                XYSdkPresenter.userInfo.account = XYSdkPresenter.userInfo.mobile;
                                XYSdkPresenter.userInfo.type = "1";
                                // A status other than "0" is parsed as an int and passed with
                                // verifyId to showCode. A non-numeric status throws
                                // NumberFormatException, which the catch turns into a toast and
                                // the login page.
                                if (!TextUtils.equals(info.status, "0")) {
                                    int returnCode = Integer.parseInt(XYSdkPresenter.userInfo.status);
                                    activity.showCode(returnCode, "0", 0, XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack() {
                                        @Override
                                        public void fail() {
                                            // Three separate "activity_control" broadcasts are
                                            // sent, carrying close_all values 2, 3 and 8 in that
                                            // order, before this activity finishes.
                                            Intent intent = new Intent("activity_control");
                                            intent.putExtra("close_all", 2);
                                            activity.sendBroadcast(intent);
                                            Intent intent2 = new Intent("activity_control");
                                            intent2.putExtra("close_all", 3);
                                            activity.sendBroadcast(intent2);
                                            Intent intent4 = new Intent("activity_control");
                                            intent4.putExtra("close_all", 8);
                                            activity.sendBroadcast(intent4);

                                            activity.finish();
                                        }

                                        @Override
                                        public void success(String data) {
                                            // isRegistered chooses the register-tagged report over
                                            // the plain one, and completeLogin runs either way;
                                            // the status "0" branch below repeats the same steps.
                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                XYLoginCenter.instance().reportChannelLoginWithSign(activity, XYSdkPresenter.userInfo, "register");
                                            } else {
                                                XYLoginCenter.instance().reportChannelLogin(activity, XYSdkPresenter.userInfo);
                                            }
                                            XYLoginCenter.instance().completeLogin(activity, XYSdkPresenter.userInfo);
                                        }
                                    });
                                } else {
                                    if (XYSdkPresenter.userInfo.isRegistered()) {
                                        XYLoginCenter.instance().reportChannelLoginWithSign(activity, XYSdkPresenter.userInfo, "register");
                                    } else {
                                        XYLoginCenter.instance().reportChannelLogin(activity, XYSdkPresenter.userInfo);
                                    }
                                    XYLoginCenter.instance().completeLogin(activity, XYSdkPresenter.userInfo);
                                }

                            } else {
                                // The server rejected the login: the page is closed, the server's
                                // msg is shown, and the flow falls back to the login page.
                                StringUtils.isHideLogin = false;
                                // 关闭授权页面
                                CtAuth.getInstance().finishMiniAuthActivity();
                                LogUtils.log("code msg:" + resp.msg);
                                ToastUtils.showToast(activity, resp.msg, ToastUtils.TYPE_ERROR);
                                navigateToLoginPage(activity);
                            }
                        } catch (Exception e) {
                            // Any exception, such as a null body or a failed decrypt or parse,
                            // lands here and resets isHideLogin, which may already have been set
                            // true above.
                            e.printStackTrace();
                            StringUtils.isHideLogin = false;
                            // 关闭授权页面
                            CtAuth.getInstance().finishMiniAuthActivity();
                            ToastUtils.showToast(activity, "登陆异常", ToastUtils.TYPE_ERROR);
                            navigateToLoginPage(activity);
                        }
                    }

                });

    }

    /**
     * With autologin "2", a true isOneClickLogin stays true, since the assignment does not change
     * it. With "1", preLogin is started asynchronously and the flag is cleared right after, though
     * preLogin's callback can set it again later; the context must then be an Activity. Any other
     * value just clears the flag.
     */
    public static void handleAutoLogin(Context context) {
        if (XYSdkPresenter.getSettings(context).autologin.equals("2") && StringUtils.isOneClickLogin) {
            StringUtils.isOneClickLogin = true;
        } else {
            if (XYSdkPresenter.getSettings(context).autologin.equals("1")) {
                //预取号
                OneClickLoginHelper.getInstance().preLogin(context);
            }
            StringUtils.isOneClickLogin = false;
        }
    }

    /**
     * 跳转到登录页面的通用逻辑
     */
    private void navigateToLoginPage(BaseControlActivity activity) {
        // With a history account, the change-account screen is started first and the login theme
        // screen last, with isNeedBack passing that flag. The current activity finishes in both
        // cases.
        if (StringUtils.isHadHistoryAccount) {
            Intent changeAccountIntent = new Intent(activity, XYChangeAccountActivity.class);
            activity.startActivity(changeAccountIntent);
        }
        Intent loginIntent = new Intent(activity, XYLoginThemeActivity.class);
        loginIntent.putExtra("isNeedBack", StringUtils.isHadHistoryAccount);
        activity.startActivity(loginIntent);
        activity.finish();
    }
}
