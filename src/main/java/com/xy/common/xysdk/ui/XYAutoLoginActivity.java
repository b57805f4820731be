/*
 * Signs the player back in with the most recently used saved account, or opens the account-switch
 * screen when none is stored. On create it binds the views, applies the channel theme and loads
 * the local login records. It sorts them newest first and takes a newer token for the same account
 * from the shared account store before showing the greeting. The greeting step picks password-type
 * or token-type login from the record's type. Both send the same auto-login request and, after an
 * optional showCode verification, save the account and schedule completion through loginHandler
 * two seconds later. Login state is shared through the static XYSdkPresenter.userInfo, which the
 * request callback replaces and the handler later reads.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.AccountLoadCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AccountStore;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.LocalAccountStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYAutoLoginActivity extends BaseControlActivity {

    /**
     * Sized and given the theme's large dialog background in applyThemeAndLoadAccounts, except
     * under the default theme path.
     */
    private View bgView;
    private RelativeLayout mainLayout;
    private TextView accountText;
    private TextView tipText;
    private TextView loggingInText;
    private TextView switchAccountButton;

    // 登录成功后延时完成登录流程
    private Handler loginHandler = new Handler(new Handler.Callback() {
        // Runs when message 0 arrives, which onLoginSuccess posts with a 2000 ms delay. It reports
        // the channel login and then completes the SDK login, both reading
        // XYSdkPresenter.userInfo. Returning false lets the Handler's own handleMessage run too.
        @Override
        public boolean handleMessage(Message msg) {
            XYLoginCenter.instance().reportChannelLogin(XYAutoLoginActivity.this, XYSdkPresenter.userInfo);
            XYLoginCenter.instance().completeLogin(XYAutoLoginActivity.this, XYSdkPresenter.userInfo);
            return false;
        }
    }) ;

    /**
     * Views must be bound before theming touches them. The greeting and login may start later,
     * from the loadSharedAccounts callback, and the switch-account listener is attached after that
     * load has begun.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_xyauto_login"));
        bindViews();
        applyThemeAndLoadAccounts();
        bindEvents();
    }

    private void bindViews() {
        bgView = findViewById(ResourceHelper.getResourceId(this, "id", "xy_view_bg_autologin"));
        mainLayout = findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_mainui_autologin"));
        accountText = findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_account_autologin"));
        tipText = findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_tip_autologin"));
        loggingInText = findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_logining_autologin"));
        switchAccountButton = findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_switch_autologin"));
    }

    private void bindEvents() {
        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                // Drops a pending delayed completion, so a login scheduled by onLoginSuccess does
                // not complete after the player chose to switch accounts.
                XYAutoLoginActivity.this.loginHandler.removeMessages(0);
                startActivity(new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                dismissLoading();
                finish();
            }
        });

        // The tip shows only on API 23 or later and off simulators; INVISIBLE rather than GONE
        // keeps its space in the layout.
        tipText.setVisibility(Build.VERSION.SDK_INT >= 23 && !StringUtils.isSimulator ? View.VISIBLE : View.INVISIBLE);
    }

    private void applyThemeAndLoadAccounts() {
        // The default theme path keeps the layout's own background. For other themes, a "liuyan"
        // theme in landscape uses a fixed 450 by 370 size, and every other case uses the theme's
        // large-dialog size.
        if (!TextUtils.equals("xy3default/", ChannelConfig2.themePath)) {
            // Example: a "liuyan" theme in portrait gives an empty image name; in landscape, or
            // under any other theme, it gives the large-dialog png.
            String backgroundName = (ChannelConfig2.themePath.contains("liuyan") && !DeviceUtil.isLandscape(this)) ? "" : "xyyou2_bigdialogbackground.png";
            if (ChannelConfig2.themePath.contains("liuyan") && DeviceUtil.isLandscape(this)) {
                ViewStyleUtils.setViewSizeAndBackground(this, bgView, 450, 370, backgroundName);
            } else {
                ViewStyleUtils.setViewSizeAndBackground(this, bgView, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, backgroundName);
            }
        }
        // The main panel is transparent for a "liuyan" theme in landscape, otherwise filled with
        // the theme background color, both with the theme's size and corner radius.
        if (ChannelConfig2.themePath.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            mainLayout.setBackground(ViewStyleUtils.createViewDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            mainLayout.setBackground(ViewStyleUtils.createViewDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }
        ViewStyleUtils.setTextStyle(accountText, XYTheme.loginTipSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(loggingInText, XYTheme.loginTipSize, XYTheme.mainColor);
        ViewStyleUtils.setTextStyle(switchAccountButton, XYTheme.buttonSize, XYTheme.highlightColor);

        // 获取所有保存的账号
        LocalAccountStore accountStore = new LocalAccountStore(this);
        final List<LoginRecord> loginRecords = accountStore.getAll();

        // With no stored records the switch-account screen opens. finish() does not stop this
        // method, so the size check below is what keeps get(0) from running on an empty list.
        if(loginRecords.size() == 0){
            startActivity(new Intent(this, XYChangeAccountActivity.class));
            finish();
        }
        LogUtils.debug("autologin === ");
        if (loginRecords != null && loginRecords.size() > 0) {
            // Sorts by login time, largest first. Example: records with times 100 and 200 end up
            // as 200, 100, so index 0 is the most recent login.
            Collections.sort(loginRecords, new Comparator<LoginRecord>() {
                @Override
                public int compare(LoginRecord o1, LoginRecord o2) {
                    if (o1.getLoginTime() > o2.getLoginTime()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            final LoginRecord latest = loginRecords.get(0);
            // Both callbacks end in showGreeting, so auto-login goes ahead with the local record
            // even when the shared accounts cannot be loaded.
            AccountStore.loadSharedAccounts(this, new AccountLoadCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    LogUtils.debug("autologin onFail=== ");
                    showGreeting(latest);
                }

                @Override
                public void onSuccess(String msg) {
                    LogUtils.debug("autologin onSuccess=== ");
                    try {
                        // The shared store's message is read as a JSON array of objects with
                        // account, token and loginTime fields.
                        JSONArray result = new JSONArray(msg);
                        if (result.length() > 0) {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jsonObject = result.getJSONObject(i);
                                String account = jsonObject.optString("account");
                                // Accounts match ignoring case, and only a strictly newer
                                // loginTime replaces the token and time. Example: local 1000,
                                // shared 1500 takes the shared token and 1500; shared 900 is
                                // ignored. With several matches, the newest one wins.
                                if (latest.getAccount().equalsIgnoreCase(account)) {
                                    if (latest.getLoginTime() < jsonObject.optLong("loginTime")) {
                                        latest.setToken(jsonObject.optString("token"));
                                        latest.setLoginTime(jsonObject.optLong("loginTime"));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // On a parse error, any merge already done is kept and the greeting is
                        // still shown.
                        e.printStackTrace();
                    }
                    showGreeting(latest);
                }
            });
        }
    }

    /**
     * 设置问候信息
     */
    private void showGreeting(LoginRecord loginRecord) {
        String tipString;
        // An empty type or type "0" shows the raw account; any other type shows the account
        // through StringUtils.getPhone.
        if (TextUtils.isEmpty(loginRecord.getType()) || TextUtils.equals(loginRecord.getType(), "0")) {
            tipString = "亲爱的玩家 " + loginRecord.getAccount();
        } else {
            tipString = "亲爱的玩家 " + StringUtils.getPhone(loginRecord.getAccount());
        }

        SpannableStringBuilder spannableString = new SpannableStringBuilder(tipString);
        ForegroundColorSpan accountSpan = new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor));
        // The greeting prefix is five characters plus a space, six in all, so the span from index
        // 6 colors only the account in mainColor.
        spannableString.setSpan(accountSpan, 6, tipString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        accountText.setText(spannableString);

        // 传输上次登录使用的accout 如果是短信登录 则为手机号
        if (TextUtils.equals(loginRecord.getType(), "0")) {
            // Only type "0" takes the password path. An empty type is shown as a raw account above
            // but logs in through loginWithToken.
            loginWithPassword(loginRecord.getAccount(), loginRecord.getUid(), loginRecord.getToken(), loginRecord.getPassword());
        } else {
            loginWithToken(loginRecord.getAccount(), loginRecord.getUid(), loginRecord.getToken());
        }
    }

    /**
     * token登录
     */
    private void loginWithToken(final String account, String uid, String token) {
        // A missing account or token returns before the loading dialog appears, leaving the
        // greeting on screen with no request made.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            return;
        }
        showLoadingDialog();
        // Builds the query from uid, token, bd_vid, design_id and uname, and sends it as a GET
        // through StringUtils.AESencryption with the auto-login endpoint.
        Soul.get(StringUtils.AESencryption(XYAutoLoginActivity.this, new StringBuilder().append("&uid=" + uid).append("&token=" + token).append("&bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId).append("&uname=" + account), "https://sdk.example/sdkv3/account/sdkAutoLogin"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {}, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYAutoLoginActivity.this.dismissLoading();
                XYCommonResp<EncryptedResult> body = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encrypted = body.result;
                    // The result's data is decrypted with its key and parsed as XYUserInfo. That
                    // replaces the shared userInfo, so the fields set below overwrite what the
                    // server sent.
                    String json = StringUtils.AESdecrypt(encrypted.data, encrypted.key);
                    XYUserInfo info = new Gson().fromJson(json, XYUserInfo.class);
                    XYSdkPresenter.userInfo = info;
                    XYSdkPresenter.userInfo.account = account;
                    XYSdkPresenter.userInfo.type = "1";
                    XYSdkPresenter.userInfo.isreg = "0";

                    // A status other than "0" needs verification through showCode with the
                    // returned verifyId. A failed check goes to the switch-account screen; success
                    // saves the login as usual. The status must parse as an int.
                    if(!TextUtils.equals(info.status,"0")){
                        XYAutoLoginActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status),"0",0,XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack(){
                            @Override
                            public void fail() {
                                XYAutoLoginActivity.this.startActivity(
                                        new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                XYAutoLoginActivity.this.finish();
                            }

                            @Override
                            public void success(String msg) {
                                onLoginSuccess();
                            }
                        });
                    }else {
                        onLoginSuccess();
                    }

                } else {
                    // On a server error the player sees its message and is sent to the themed
                    // login screen with code 1 and the account prefilled under "showPhone".
                    ToastUtils.show(XYAutoLoginActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                    XYAutoLoginActivity.this.startActivity(
                            new Intent(XYAutoLoginActivity.this, XYLoginThemeActivity.class)
                                    .putExtra("code", 1)
                                    .putExtra("showPhone", account)
                                    .putExtra("isset", true));
                    XYAutoLoginActivity.this.finish();
                }
            }
        });
    }

    /**
     * 账号密码登录
     */
    private void loginWithPassword(final String account, String uid, String token, final String password) {
        // Unlike the token path, this one does not check for an empty account or token before the
        // request.
        showLoadingDialog();
        // Sends the same auto-login request as loginWithToken. The password is not part of the
        // request; it is only copied into userInfo on success, so it is saved again with the
        // record.
        Soul.get(StringUtils.AESencryption(XYAutoLoginActivity.this, new StringBuilder().append("&uid=" + uid).append("&token=" + token).append("&bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId).append("&uname=" + account), "https://sdk.example/sdkv3/account/sdkAutoLogin"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {}, this) {
            @Override
            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                XYAutoLoginActivity.this.dismissLoading();
                XYCommonResp<EncryptedResult> body = response.body();
                if (response.body().isSuccess()) {
                    EncryptedResult encrypted = body.result;
                    String json = StringUtils.AESdecrypt(encrypted.data, encrypted.key);
                    XYUserInfo info = new Gson().fromJson(json, XYUserInfo.class);
                    XYSdkPresenter.userInfo = info;
                    XYSdkPresenter.userInfo.account = account;
                    XYSdkPresenter.userInfo.password = password;
                    XYSdkPresenter.userInfo.type = "0";
                    XYSdkPresenter.userInfo.isreg = "0";

                    if(!TextUtils.equals(info.status,"0")){
                        XYAutoLoginActivity.this.showCode(Integer.parseInt(XYSdkPresenter.userInfo.status),"0",0,XYSdkPresenter.userInfo.verifyId, new XY2LoginCallBack(){
                            @Override
                            public void fail() {
                                XYAutoLoginActivity.this.startActivity(
                                        new Intent(XYAutoLoginActivity.this, XYChangeAccountActivity.class));
                                XYAutoLoginActivity.this.finish();
                            }

                            @Override
                            public void success(String msg) {
                                onLoginSuccess();
                            }
                        });
                    }else {
                        onLoginSuccess();
                    }
                } else {
                    // On a server error the themed login screen opens with code 2 and the account
                    // under "showAccout".
                    ToastUtils.show(XYAutoLoginActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                    XYAutoLoginActivity.this.startActivity(
                            new Intent(XYAutoLoginActivity.this, XYLoginThemeActivity.class)
                                    .putExtra("code", 2)
                                    .putExtra("showAccout", account)
                                    .putExtra("isset", true));
                    XYAutoLoginActivity.this.finish();
                }
            }
        });
    }

    /**
     * Back is ignored, so the screen is left only by switching account, a login outcome or an
     * error redirect.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 登录之后保存账号密码在本地
     */
    private void onLoginSuccess() {
        // The record is stamped with the current time, so it sorts first on the next auto-login.
        LocalAccountStore accountStore = new LocalAccountStore(this);
        LoginRecord loginRecord = new LoginRecord(
                XYSdkPresenter.userInfo.account,
                XYSdkPresenter.userInfo.password,
                System.currentTimeMillis(),
                XYSdkPresenter.userInfo.id,
                XYSdkPresenter.userInfo.token,
                XYSdkPresenter.userInfo.type);
        loginRecord.setAutoToken(XYSdkPresenter.userInfo.autotoken);
        accountStore.save(loginRecord);

        // Also saved to the shared account store through StringUtils.gameActivity, where the next
        // loadSharedAccounts can merge it.
        AccountStore.saveSharedAccount(StringUtils.gameActivity,XYSdkPresenter.userInfo.id,XYSdkPresenter.userInfo.token,XYSdkPresenter.userInfo.account, XYSdkPresenter.userInfo.type);
        // Completion waits 2000 ms on message 0. The switch button removes this message if pressed
        // first.
        loginHandler.sendEmptyMessageDelayed(0,2000);
    }
}
