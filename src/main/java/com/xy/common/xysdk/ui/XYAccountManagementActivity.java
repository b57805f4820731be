/*
 * Account management screen whose views are found by resource name at run time, styled from
 * XYTheme values, and backed by the account status held in static StringUtils fields. onCreate
 * finds the views and calls initDatas, which styles them, fills the account row from
 * XYSdkPresenter.userInfo, draws the cached status and wires the clicks. Because the status lives
 * in shared static fields, the phone and password screens opened from here read the same values. A
 * fetch here also updates those values for the other screens.
 */
package com.xy.common.xysdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.soul.Soul;
import com.ys.soul.model.Response;

/**
 * 帐号管理: shows the current account, its login phone, security phone and password state, and
 * opens XYIsBindPhoneActivity ("code" "2" login phone, "3" security phone) and
 * XYSetthePasswordActivity ("isetpass" "1" change, otherwise set). The status is fetched again on
 * every resume, so it is current after those screens close. close_all 4 finishes it.
 */
public class XYAccountManagementActivity extends BaseControlActivity {

    /**
     * View references found once in onCreate and used afterwards by initDatas, setListeners and
     * showStatus.
     */
    private LinearLayout contentLayout;
    private RelativeLayout rootLayout;
    private TextView titleText;
    private ImageView backImage;
    private TextView accountText;
    private TextView loginPhoneText;
    private TextView securePhoneText;
    private TextView passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and ids are looked up by name through ResourceHelper, so these strings must match
        // the SDK's resource names exactly.
        setContentView(ResourceHelper.getResourceId(this, "layout", "xyyou_activity_account_management"));
        contentLayout = (LinearLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_account_bg"));
        rootLayout = (RelativeLayout) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_rl_account_bg"));
        titleText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_title"));
        backImage = (ImageView) findViewById(ResourceHelper.getResourceId(this, "id", "iv_query_back"));
        accountText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_account_name"));
        loginPhoneText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_account_loginphone"));
        securePhoneText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_account_securephone"));
        passwordText = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_account_password"));
        // Runs only after every view field is set, since initDatas and setListeners use all of
        // them.
        initDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first fetch happens on opening, after
        // the rows were already drawn from the cached StringUtils values.
        loadUserStatus();
    }

    @Override
    public void initDatas() {
        ViewStyleUtils.setViewSizeAndBackground(this, contentLayout, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, "xyyou2_bigdialogbackground.png");
        rootLayout.setBackground(ViewStyleUtils.createViewDrawable(this, rootLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        backImage.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou2_gray_back.png"));
        backImage.setVisibility(View.VISIBLE);
        titleText.setText("帐号管理");
        ViewStyleUtils.setTextStyle(titleText, XYTheme.loginTipSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(accountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(loginPhoneText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(securePhoneText, XYTheme.buttonSize, XYTheme.secondaryColor);
        ViewStyleUtils.setTextStyle(passwordText, XYTheme.buttonSize, XYTheme.secondaryColor);
        // With no logged-in user, the account row keeps its layout text, while the status rows are
        // still drawn from StringUtils.
        XYUserInfo info = XYSdkPresenter.userInfo;
        if (info != null) {
            // Phone-code accounts (type "1") show their user name when they have one.
            String name = TextUtils.equals(info.type, "1") && !TextUtils.isEmpty(info.uname) ? info.uname : info.account;
            // Example: type "1", uname "" and account "a1" give 当前帐号：a1, and any type other than
            // "1" always shows account.
            accountText.setText("当前帐号：" + name);
        }
        showStatus();
        setListeners();
    }

    @Override
    public void setListeners() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing comes back from these screens directly; changes show up through the
                // fetch in onResume when this screen is shown again.
                startActivity(new Intent(XYAccountManagementActivity.this, XYIsBindPhoneActivity.class).putExtra("code", "2"));
            }
        });
        securePhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(XYAccountManagementActivity.this, XYIsBindPhoneActivity.class).putExtra("code", "3"));
            }
        });
        passwordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any isetpass other than "1", null included, is sent as "0". The password screen
                // therefore gets one of two values, matching the row label chosen in showStatus.
                String isetpass = TextUtils.equals(StringUtils.isetpass, "1") ? "1" : "0";
                startActivity(new Intent(XYAccountManagementActivity.this, XYSetthePasswordActivity.class).putExtra("isetpass", isetpass));
            }
        });
    }

    private void showStatus() {
        // Uses whatever the last successful fetch stored.
        loginPhoneText.setText("登录手机：" + phoneText(StringUtils.loginPhone));
        securePhoneText.setText("密保手机：" + phoneText(StringUtils.bindPhone));
        passwordText.setText(TextUtils.equals(StringUtils.isetpass, "1") ? "修改密码" : "设置密码");
    }

    private static String phoneText(String phone) {
        // TextUtils.isEmpty treats null and "" alike, so both show 未绑定; any other value is
        // formatted by StringUtils.getPhone.
        return TextUtils.isEmpty(phone) ? "未绑定" : StringUtils.getPhone(phone);
    }

    /**
     * Copies the account status into the StringUtils fields the phone and password screens read,
     * then refreshes the rows. A failed reply keeps the previous values.
     */
    private void loadUserStatus() {
        // Without a logged-in user there is no token or uid to send, so the rows keep their cached
        // values.
        if (XYSdkPresenter.userInfo == null) {
            return;
        }
        // Query text of the status request; StringUtils.AESencryption builds the requested URL
        // from it and the endpoint.
        StringBuilder param = new StringBuilder().append("bd_vid=" + StringUtils.bdVid).append("&design_id=" + StringUtils.desginId).append("&token=" + XYSdkPresenter.userInfo.token).append("&uid=" + XYSdkPresenter.userInfo.id);
        Soul.get(StringUtils.AESencryption(this, param, "https://www.gamesdk.example/sdkv3/profile/getUserStatus"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, this) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> resp = response.body();
                        if (resp.isSuccess()) {
                            // The reply carries the status as data plus a key.
                            // StringUtils.AESdecrypt turns them back into JSON, which Gson maps
                            // onto XY2AccountManagement.
                            String json = StringUtils.AESdecrypt(resp.result.data, resp.result.key);
                            XY2AccountManagement status = new Gson().fromJson(json, XY2AccountManagement.class);
                            // All seven fields are overwritten from one reply, so the screens
                            // reading them see matching values. The server's loginMobile is stored
                            // as StringUtils.loginPhone, which showStatus reads.
                            StringUtils.bindPhone = status.bindPhone;
                            StringUtils.pwdPhone = status.pwdPhone;
                            StringUtils.loginPhone = status.loginMobile;
                            StringUtils.ismodify = status.ismodify;
                            StringUtils.isetpass = status.isetpass;
                            StringUtils.isbang = status.isbang;
                            StringUtils.islogin = status.islogin;
                            // Only the three status rows are redrawn; the account name row is not
                            // touched by the fetch.
                            showStatus();
                        }
                    }
                });
    }
}
