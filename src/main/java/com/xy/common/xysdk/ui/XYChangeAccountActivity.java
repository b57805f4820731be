/*
 * Shows a screen for picking one of the saved accounts and logging back in with its stored token.
 * On create it styles the views from the current theme, reads local login records sorted newest
 * first, then merges the records returned by AccountStore.loadAccounts and shows the first one;
 * with no records it hands over to XYLoginThemeActivity and finishes. The fields accounts,
 * accountNames and loginTimes are parallel lists that share indexes, and selectedIndex points into
 * them for both the login button and the delete dialog. A login sends the record's uid and token
 * to the auto-login endpoint, decodes the reply into the shared XYSdkPresenter.userInfo and passes
 * it to XYLoginCenter, or reopens the login screen on failure.
 */
package com.xy.common.xysdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xy.common.xysdk.ImageLoader;
import com.xy.common.xysdk.Interface.AccountLoadCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AccountStore;
import com.xy.common.xysdk.util.DensityUtils;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYChangeAccountActivity extends BaseControlActivity {
    private RelativeLayout rootLayout;
    private View backgroundView;
    private RelativeLayout mainLayout;
    private RelativeLayout inputLayout;
    private TextView loginButton;
    private ImageView logoImage;
    private TextView versionText;
    private TextView tipText;

    private ImageView phoneIcon;
    private ImageView expandArrow;
    private TextView otherLoginButton;
    private TextView selectedAccountText;
    private LinearLayout changeLayout;
    private ListView accountListView;
    private LinearLayout accountListLayout;
    /**
     * Saved login records, sorted newest first in initData, with remote-only records appended
     * after the sort. Index i here matches index i in accountNames and loginTimes.
     */
    private List<LoginRecord> accounts;
    /**
     * Built on first use in showDeleteDialog and reused for every later delete.
     */
    private AlertDialog deleteDialog;
    /**
     * Account names in the same order as accounts, used to spot duplicates when remote records are
     * merged.
     */
    private List<String> accountNames = new ArrayList<>();
    /**
     * Login times in the same order as accounts; the merge reads these to decide whether a remote
     * record is newer.
     */
    private List<Long> loginTimes = new ArrayList<>();
    /**
     * Index into accounts of the record the login button sends; starts at 0, the newest local
     * record, and changes on row taps and deletes.
     */
    private int selectedIndex = 0;
    private TextView confirmDeleteButton;
    private TextView dialogContent;
    private View dialogView;
    private RelativeLayout dialogBackLayout;
    private RelativeLayout dialogContentLayout;
    /**
     * Created in refreshAccounts only when two or more accounts are present.
     */
    private AccountAdapter accountAdapter;
    /**
     * Local store read in initData and written on delete, kept apart from the static AccountStore
     * helper that loads and removes shared accounts.
     */
    private LocalAccountStore accountStore;

    @Override
    public void onBackPressed() {
        // Back press doesn't leave this screen directly: it shows an exit dialog and, on
        // confirmation, finishes the activity held in StringUtils.gameActivity; cancel does
        // nothing.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initData styles them and before listeners are attached;
        // initData may also open the login screen and finish this one when no account is found.
        setContentView(ResourceHelper.getResourceId(this, "layout", "activity_xychange_account"));
        bindViews();
        initData();
        bindListeners();
        try {
            boolean isBack = getIntent().getBooleanExtra("isBack", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        rootLayout = findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_layout_changeaccount"));
        backgroundView = findViewById(ResourceHelper.getResourceId(this, "id", "xy_view_bg_changeAccount"));
        mainLayout = findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_mainui_changeAccount"));
        inputLayout = findViewById(ResourceHelper.getResourceId(this, "id", "xy_rl_input_changeAccount"));
        loginButton = findViewById(ResourceHelper.getResourceId(this, "id", "xy_btn_action_changeAccount"));
        logoImage = findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_logo_changeAccount"));
        versionText = findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_version_changeAccount"));
        tipText = findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_tip_changeAccount"));

        phoneIcon = findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_phoneicon_changeAccount"));
        expandArrow = findViewById(ResourceHelper.getResourceId(this, "id", "xy_iv_blow_changeAccount"));
        otherLoginButton = findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_other_changeAccount"));
        selectedAccountText = findViewById(ResourceHelper.getResourceId(this, "id", "xy_tv_account_changeAccount"));
        changeLayout = findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_change_changeAccount"));
        accountListView = findViewById(ResourceHelper.getResourceId(this, "id", "xy_lv_account_changeAccount"));
        accountListLayout = findViewById(ResourceHelper.getResourceId(this, "id", "xy_ll_accountlist_changeAccount"));
    }

    private void initData() {
        // Background is restyled only for theme paths other than the default one; liuyan in
        // landscape gets a fixed 680 by 370 size and its own image, every other case uses the
        // theme's big dialog size.
        if (!TextUtils.equals("xy3default/", ChannelConfig2.themePath)) {
            String backgroundName = "";
            // The image name depends on theme and orientation: liuyan in portrait keeps the empty
            // name, all other cases get the big dialog background image.
            if (ChannelConfig2.themePath.contains("liuyan") && !DeviceUtil.isLandscape(this)) {
                backgroundName = "";
            } else {
                backgroundName = "xyyou2_bigdialogbackground.png";
            }

            if (ChannelConfig2.themePath.contains("liuyan") && DeviceUtil.isLandscape(this)) {
                ViewStyleUtils.setViewSizeAndBackground(this,
                        backgroundView,
                        680,
                        370,
                        "xyyou3_liuyan.png");
            } else {
                ViewStyleUtils.setViewSizeAndBackground(this,
                        backgroundView,
                        XYTheme.bigdialogbackgroundColorWidth,
                        XYTheme.bigdialogbackgroundColorHeight,
                        backgroundName);
            }
        }

        // The account list and the input box share a 1 dp grey border on a transparent fill.
        accountListLayout.setBackground(
                ViewStyleUtils.createCornerDrawable(this, 2, "#d1d1d1", XYTheme.transparent, DensityUtils.dp2px(this, 1.0F)));

        // liuyan in landscape gives the main panel a transparent fill in place of the theme
        // background colour; size and corner radius are the same either way.
        if (ChannelConfig2.themePath.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            mainLayout.setBackground(
                    ViewStyleUtils.createViewDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.transparent, XYTheme.UIRadius));
        } else {
            mainLayout.setBackground(
                    ViewStyleUtils.createViewDrawable(this, mainLayout, XYTheme.UIWidth, XYTheme.UIHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
        }

        inputLayout.setBackground(
                ViewStyleUtils.createCornerDrawable(this, 2, "#d1d1d1", XYTheme.transparent, DensityUtils.dp2px(this, 1.0F)));

        // An image asset for the button is used when present; otherwise a rounded drawable in the
        // theme's main colour is drawn at the theme button size.
        if (ChannelConfig2.findAsset(this, "xyyou2_clickbutton.png") != null) {
            ViewStyleUtils.setViewSizeAndBackground(
                    this, loginButton, XYTheme.buttonWidth, XYTheme.buttonHeight, "xyyou2_clickbutton.png");
        } else {
            loginButton.setBackground(ViewStyleUtils
                    .createViewDrawable(this, loginButton, XYTheme.buttonWidth, XYTheme.buttonHeight, XYTheme.mainColor, XYTheme.buttonRadius));
        }


        // The logo URL comes from the presenter settings and is loaded only when settings exist
        // and the URL is non-empty.
        if (XYSdkPresenter.getSettings(this) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(this).logoIconSet)) {
            ImageLoader.with(this).load(XYSdkPresenter.getSettings(this).logoIconSet)
                    .into(logoImage);
        }

        // The version text is the app's version name, a line break, then a fixed SDK label.
        versionText.setText(DeviceUtil.getVersionName(this) + "\nv14.04");

        ViewStyleUtils.setTextStyle(versionText, XYTheme.giftSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(tipText, XYTheme.buttonSize, XYTheme.supportColor);
        ViewStyleUtils.setTextStyle(otherLoginButton, XYTheme.buttonSize, XYTheme.highlightColor);
        ViewStyleUtils.setTextStyle(selectedAccountText, XYTheme.buttonSize, XYTheme.primaryColor);
        ViewStyleUtils.setTextStyle(loginButton, XYTheme.buttonSize, XYTheme.buttonColor);

        // The down arrow marks the collapsed list; the handlers below swap in the up image when
        // the list opens and back again when it closes.
        expandArrow.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou3_changeaccount_down.png"));

        accountStore = new LocalAccountStore(this);
        accounts = accountStore.getAccounts();
        try {
            // Newest first: for login times 300 and 100 the comparator returns -1 for (300, 100),
            // so the record with 300 sorts ahead.
            Collections.sort(accounts, new Comparator<LoginRecord>() {
                @Override
                public int compare(LoginRecord o1, LoginRecord o2) {
                    return o1.getLoginTime() > o2.getLoginTime() ? -1 : 1;
                }
            });

            // Names and times are copied after sorting so their indexes line up with accounts.
            if (accounts.size() > 0) {
                for (LoginRecord record : accounts) {
                    this.accountNames.add(record.getAccount());
                    loginTimes.add(record.getLoginTime());
                }
            }
        } catch (Exception e) {
            // Any exception here is printed and the lists keep whatever was filled so far.
            e.printStackTrace();
        }

        // Shared accounts load asynchronously; both outcomes end in refreshAccounts, so the header
        // and list are drawn once the merge finishes or fails.
        AccountStore.loadAccounts(this, new AccountLoadCallback() {

            @Override
            public void onFailure(int status, String msg) {
                // On failure only the local records are shown.
                refreshAccounts();
            }

            @Override
            public void onSuccess(String data) {
                try {
                    // data is read as a JSON array of objects with account, loginTime, token, uid
                    // and type fields.
                    JSONArray resultArray = new JSONArray(data);
                    if (resultArray.length() > 0) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject resultObject = resultArray.getJSONObject(i);
                            String accountName = resultObject.optString("account");

                            // A name already present is merged rather than added: the remote token
                            // and time replace the stored record's only when the remote loginTime
                            // is later, e.g. local 100 against remote 200 takes the remote token
                            // and time.
                            if (accountNames.contains(accountName)) {
                                LogUtils.debug("账号重复 跳过   = " + accountName);
                                //取出登录时间最晚的那个账号
                                int loginRecordIndex = accountNames.indexOf(accountName);
                                long time = loginTimes.get(loginRecordIndex);
                                if (time < resultObject.optLong("loginTime")) {
                                    accounts.get(loginRecordIndex).setToken(resultObject.optString("token"));
                                    accounts.get(loginRecordIndex).setLoginTime(resultObject.optLong("loginTime"));
                                }
                            } else {
                                // New names become records with an empty password and both share
                                // flags set to "1", appended to all three lists so indexes stay
                                // aligned; they sit after the sorted local records and are not
                                // re-sorted.
                                LogUtils.debug("账号 不重复 加入   = " + accountName);
                                LoginRecord loginRecord = new LoginRecord();
                                loginRecord.setAccount(accountName);
                                loginRecord.setPassword("");
                                loginRecord.setLoginTime(resultObject.optLong("loginTime"));
                                loginRecord.setUid(resultObject.optString("uid"));
                                loginRecord.setToken(resultObject.optString("token"));
                                loginRecord.setType(resultObject.optString("type"));
                                loginRecord.setIsShareToken("1");
                                loginRecord.setShared("1");
                                accounts.add(loginRecord);
                                accountNames.add(loginRecord.getAccount());
                                loginTimes.add(loginRecord.getLoginTime());
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A parse error keeps the records merged before it, and the refresh below
                    // still runs.
                    e.printStackTrace();
                }
                refreshAccounts();
            }
        });
    }

    private void refreshAccounts() {
        // With no account at all the login screen opens without a back option and this activity
        // finishes.
        if (accounts.size() == 0) {
            startActivity(new Intent(this, XYLoginThemeActivity.class).putExtra("isNeedBack", false));
            finish();
        } else {
            // The arrow and the adapter are set up only for two or more accounts; with one there
            // is nothing to switch to.
            if (accounts.size() > 1) {
                expandArrow.setVisibility(View.VISIBLE);
                accountAdapter = new AccountAdapter();
                accountListView.setAdapter(accountAdapter);
            } else {
                expandArrow.setVisibility(View.GONE);
            }
            // Index 0, the default selectedIndex, goes in the header: type "0" shows the account
            // name with the account icon, any other type passes the name through
            // StringUtils.getPhone and shows the phone icon.
            if (TextUtils.equals(accounts.get(0).getType(), "0")) {
                selectedAccountText.setText(accounts.get(0).getAccount());
                phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou3_changeaccount_account.png"));
            } else {
                selectedAccountText.setText(StringUtils.getPhone(accounts.get(0).getAccount()));
                phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(this, "xyyou3_changeaccount_phone.png"));
            }
        }
    }

    private void bindListeners() {
        // Taps on the main panel or on the background close an open list and bring back the header
        // row and both buttons; with the list closed they do nothing.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountListView.getVisibility() == View.VISIBLE) {
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                    otherLoginButton.setVisibility(View.VISIBLE);

                    expandArrow.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));

                }
            }
        });

        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountListView.getVisibility() == View.VISIBLE) {
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                    otherLoginButton.setVisibility(View.VISIBLE);

                    expandArrow.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                }
            }
        });

        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input box toggles the list; isShown also needs every parent visible,
                // and the close path here leaves changeLayout as it is.
                if (accountListView.isShown()) {
                    accountListView.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                    otherLoginButton.setVisibility(View.VISIBLE);
                    expandArrow.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                } else {
                    // The list only opens with at least two accounts, matching when
                    // refreshAccounts shows the arrow.
                    if (accounts.size() > 1) {
                        accountListView.setVisibility(View.VISIBLE);
                        loginButton.setVisibility(View.GONE);
                        otherLoginButton.setVisibility(View.GONE);
                        expandArrow.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_up.png"));
                    }
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record at selectedIndex is sent; both branches build the same request and
                // differ in the user type they set and in how a failure reopens the login screen.
                final LoginRecord loginRecord = accounts.get(selectedIndex);
                if (TextUtils.equals(loginRecord.getType(), "0")) {
                    showLoadingDialog();

                    // The query starts with "&" and carries uid, token, the shared bd_vid and
                    // design_id values, the share flag and the account name; AESencryption
                    // combines it with the endpoint into the GET target.
                    StringBuilder params = new StringBuilder();
                    params.append("&uid=" + loginRecord.getUid())
                            .append("&token=" + loginRecord.getToken())
                            .append("&bd_vid=" + StringUtils.bdVid)
                            .append("&design_id=" + StringUtils.desginId)
                            .append("&is_share_token=" + loginRecord.getIsShareToken())
                            .append("&uname=" + loginRecord.getAccount());

                    Soul.get(StringUtils.AESencryption(XYChangeAccountActivity.this, params, "https://sdk.example/sdkv3/account/sdkAutoLogin"))
                            .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                            }, XYChangeAccountActivity.this) {

                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                    // Loading is closed before either outcome so it doesn't stay
                                    // up behind an error toast or a handoff.
                                    dismissLoading();
                                    XYCommonResp<EncryptedResult> body = response.body();
                                    if (response.body().isSuccess()) {
                                        EncryptedResult encryptedResult = body.result;
                                        // The result carries encrypted data and its key; the
                                        // decrypted JSON becomes XYSdkPresenter.userInfo, which
                                        // other screens read.
                                        String jsonString = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                                        XYSdkPresenter.userInfo = new Gson().fromJson(jsonString, XYUserInfo.class);
                                        // Account and password come from the saved record; type is
                                        // set to "0" for this account kind and isreg to "0".
                                        XYSdkPresenter.userInfo.account = loginRecord.getAccount();
                                        XYSdkPresenter.userInfo.password = loginRecord.getPassword();
                                        XYSdkPresenter.userInfo.type = "0";
                                        XYSdkPresenter.userInfo.isreg = "0";

                                        // A status other than "0" is parsed as an int and sent to
                                        // showCode with the user's verifyId; the login is reported
                                        // and completed only in its success callback, while its
                                        // fail callback does nothing and this screen stays open.
                                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                            showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId,
                                                    new XY2LoginCallBack() {

                                                        @Override
                                                        public void fail() {

                                                        }

                                                        @Override
                                                        public void success(String token) {
                                                            // Registered users are reported with the "register"
                                                            // sign, others as plain channel logins; the click
                                                            // event and completeLogin follow.
                                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                                XYLoginCenter.instance().reportChannelLoginWithSign(XYChangeAccountActivity.this,
                                                                        XYSdkPresenter.userInfo, "register");

                                                            } else {
                                                                XYLoginCenter.instance().reportChannelLogin(XYChangeAccountActivity.this,
                                                                        XYSdkPresenter.userInfo);
                                                            }
                                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                                            XYLoginCenter.instance().completeLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                                        }
                                                    });
                                        } else {
                                            // Status "0" completes at once with the same report
                                            // and completeLogin as the verified path, but here the
                                            // click event goes out before the report.
                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                XYLoginCenter.instance().reportChannelLoginWithSign(XYChangeAccountActivity.this, XYSdkPresenter.userInfo,
                                                        "register");
                                            } else {
                                                XYLoginCenter.instance().reportChannelLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                            }
                                            XYLoginCenter.instance().completeLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                        }
                                    } else {
                                        // An unsuccessful reply toasts the server message and
                                        // opens the login screen with back allowed, code 2, and
                                        // the account passed under showAccout.
                                        ToastUtils.show(XYChangeAccountActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);
                                        startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class).putExtra("isNeedBack", true)
                                                .putExtra("code", 2).putExtra("isset", true).putExtra("showAccout", loginRecord.getAccount()));

                                    }
                                }
                            });

                } else {
                    // Any type other than "0" sends the same request; the reply handling matches
                    // the branch above except where noted.
                    showLoadingDialog();

                    StringBuilder params = new StringBuilder();
                    params.append("&uid=" + loginRecord.getUid())
                            .append("&token=" + loginRecord.getToken())
                            .append("&bd_vid=" + StringUtils.bdVid)
                            .append("&design_id=" + StringUtils.desginId)
                            .append("&is_share_token=" + loginRecord.getIsShareToken())
                            .append("&uname=" + loginRecord.getAccount());
                    Soul.get(StringUtils.AESencryption(XYChangeAccountActivity.this, params, "https://sdk.example/sdkv3/account/sdkAutoLogin"))
                            .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                            }, XYChangeAccountActivity.this) {

                                @Override
                                public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                    dismissLoading();
                                    XYCommonResp<EncryptedResult> body = response.body();
                                    if (response.body().isSuccess()) {
                                        EncryptedResult encryptedResult = body.result;
                                        String jsonString = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                                        XYSdkPresenter.userInfo = new Gson().fromJson(jsonString, XYUserInfo.class);
                                        // Only the account is copied here, with no password, and
                                        // type is set to "1".
                                        XYSdkPresenter.userInfo.account = loginRecord.getAccount();
                                        XYSdkPresenter.userInfo.type = "1";
                                        XYSdkPresenter.userInfo.isreg = "0";

                                        if (!TextUtils.equals(XYSdkPresenter.userInfo.status, "0")) {
                                            showCode(Integer.parseInt(XYSdkPresenter.userInfo.status), "0", 0, XYSdkPresenter.userInfo.verifyId,
                                                    new XY2LoginCallBack() {
                                                        @Override
                                                        public void fail() {
                                                        }

                                                        @Override
                                                        public void success(String s) {
                                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                                XYLoginCenter.instance().reportChannelLoginWithSign(XYChangeAccountActivity.this,
                                                                        XYSdkPresenter.userInfo, "register");

                                                            } else {
                                                                XYLoginCenter.instance().reportChannelLogin(XYChangeAccountActivity.this,
                                                                        XYSdkPresenter.userInfo);

                                                            }
                                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                                            XYLoginCenter.instance().completeLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                                        }
                                                    });
                                        } else {
                                            StringUtils.openisclick(XYChangeAccountActivity.this, "1", XYSdkPresenter.userInfo.id, "SwiftLoginSuc", "1");
                                            if (XYSdkPresenter.userInfo.isRegistered()) {
                                                XYLoginCenter.instance().reportChannelLoginWithSign(XYChangeAccountActivity.this, XYSdkPresenter.userInfo,
                                                        "register");
                                            } else {
                                                XYLoginCenter.instance().reportChannelLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                            }
                                            XYLoginCenter.instance().completeLogin(XYChangeAccountActivity.this, XYSdkPresenter.userInfo);
                                        }
                                    } else {
                                        // Failure opens the login screen with code 1 and the
                                        // account passed under showPhone.
                                        ToastUtils.show(XYChangeAccountActivity.this, response.body().msg, ToastUtils.TYPE_ERROR);

                                        startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class).putExtra("isNeedBack", true)
                                                .putExtra("code", 1).putExtra("isset", true).putExtra("showPhone", loginRecord.getAccount()));
                                    }
                                }
                            });
                }
            }
        });

        otherLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other-login opens the login screen with back allowed and leaves this activity
                // running, unlike the no-account case.
                startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class).putExtra("isNeedBack", true));
            }
        });
    }

    /**
     * Adapter over accounts that lists at most five rows: with 8 accounts getCount returns 5, so
     * only indexes 0 to 4 can be picked or deleted from the list.
     */
    class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accounts.size() <= 5 ? accounts.size() : 5;
        }

        @Override
        public Object getItem(int i) {
            // Rows read accounts by position directly, so getItem and getItemId return fixed
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A new row view is inflated and its children cached in a ViewHolder tag; recycled
            // views reuse that holder, so text style and delete icon are set once per view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(XYChangeAccountActivity.this)
                        .inflate(ResourceHelper.getResourceId(XYChangeAccountActivity.this, "layout", "item_account_changeaccount"), null);
                holder.nameText = convertView.findViewById(ResourceHelper.getResourceId(XYChangeAccountActivity.this, "id", "xy_tv_account_itemaccount"));
                ViewStyleUtils.setTextStyle(holder.nameText, XYTheme.buttonSize, XYTheme.secondaryColor);
                holder.iconView = convertView.findViewById(ResourceHelper.getResourceId(XYChangeAccountActivity.this, "id", "xy_iv_icon_itemaccount"));
                holder.deleteButton = convertView.findViewById(ResourceHelper.getResourceId(XYChangeAccountActivity.this, "id", "xy_iv_del_itemaccount"));
                holder.deleteButton.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou2_new_cloes.png"));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final LoginRecord record = accounts.get(i);

            // Listeners are rebound on each call because they capture this row's position and
            // record, which change when a view is recycled.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a row collapses the list, shows the choice in the header with the
                    // coloured icon and makes it the record the login button sends.
                    changeLayout.setVisibility(View.VISIBLE);
                    accountListView.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                    otherLoginButton.setVisibility(View.VISIBLE);
                    expandArrow.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_down.png"));
                    if (TextUtils.equals(accounts.get(i).getType(), "0")) {
                        selectedAccountText.setText(record.getAccount());
                        phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account.png"));
                    } else {
                        selectedAccountText.setText(StringUtils.getPhone(record.getAccount()));
                        phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone.png"));
                    }

                    selectedIndex = i;
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(record.getAccount(), i);
                }
            });

            // List rows use grey icons, while the header uses coloured ones under the same type
            // rule.
            if (TextUtils.equals(record.getType(), "0")) {
                holder.nameText.setText(record.getAccount());
                holder.iconView.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account_gray.png"));
            } else {
                holder.nameText.setText(StringUtils.getPhone(record.getAccount()));
                holder.iconView.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone_gray.png"));
            }

            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView skips the lookups on recycled rows.
     */
    class ViewHolder {
        TextView nameText;
        ImageView iconView;
        ImageView deleteButton;
    }

    /**
     * Asks before removing the account at index, then updates the three lists, both stores, the
     * adapter and selectedIndex.
     */
    private void showDeleteDialog(final String accountName, final int index) {

        // The dialog and its views are built once; later calls only refresh the message and the
        // confirm listener.
        if (deleteDialog == null) {
            deleteDialog = new AlertDialog.Builder(XYChangeAccountActivity.this).create();
            dialogView = LayoutInflater.from(XYChangeAccountActivity.this)
                    .inflate(ResourceHelper.getResourceId(XYChangeAccountActivity.this, "layout", "xyyou_dialog_select"), null);
            dialogContent = dialogView.findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_content_dialog"));
            TextView cancelButton = dialogView.findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_ok_dialog"));
            confirmDeleteButton =
                    dialogView.findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_tv_cancel_dialog"));
            ViewStyleUtils.setTextStyle(dialogContent, XYTheme.loginTipSize, XYTheme.primaryColor);
            dialogBackLayout = dialogView.findViewById(ResourceHelper.getResourceId(this, "id", "rl_dialog_back"));
            dialogContentLayout = dialogView.findViewById(ResourceHelper.getResourceId(this, "id", "xyyou_lly_content_dialog"));
            // The layout's "ok" view is labelled as cancel and only dismisses. Its "cancel" view
            // carries the delete confirmation label and does the removal.
            cancelButton.setText("取消");
            confirmDeleteButton.setText("确认删除");
            // The confirm button gets a filled main-colour drawable with button-colour text, the
            // cancel button a main-colour outline with main-colour text.
            ViewStyleUtils.setTextStyle(confirmDeleteButton, XYTheme.buttonSize, XYTheme.buttonColor);
            confirmDeleteButton
                    .setBackground(ViewStyleUtils.createViewDrawable(this, confirmDeleteButton, 0, 0, XYTheme.mainColor,
                            XYTheme.UIRadius));

            cancelButton.setBackground(
                    ViewStyleUtils.createCornerDrawable(this, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyleUtils.setTextStyle(cancelButton, XYTheme.buttonSize, XYTheme.mainColor);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only dismisses; lists and stores are untouched.
                    deleteDialog.dismiss();
                }
            });


        }

        // The message shows the raw name for type "0" and the getPhone form otherwise, with the
        // name between the 【 and 】 marks.
        if (TextUtils.equals(accounts.get(index).getType(), "0")) {
            dialogContent.setText("确定从列表中删除【" + accountName + "】账号及密码？");
        } else {
            dialogContent.setText("确定从列表中删除【" + StringUtils.getPhone(accountName) + "】账号及密码？");
        }

        // The span colours the text from 【 through 】 inclusive in the theme main colour; both
        // indexes are found in the text just set, so the message must keep those marks.
        SpannableStringBuilder style = new SpannableStringBuilder(dialogContent.getText().toString());
        style.setSpan(new ForegroundColorSpan(Color.parseColor(XYTheme.mainColor)),
                dialogContent.getText().toString().indexOf("【"),
                dialogContent.getText().toString().indexOf("】") + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dialogContent.setMovementMethod(LinkMovementMethod.getInstance());
        dialogContent.setText(style);

        // Rebound on each call so it removes the index and name of the row tapped this time.
        confirmDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();

                // The same index is removed from all three parallel lists, then the name from the
                // local store and from the shared AccountStore.
                accounts.remove(index);
                accountNames.remove(index);
                loginTimes.remove(index);
                accountStore.removeAccount(accountName);
                AccountStore.removeAccount(XYChangeAccountActivity.this, accountName);
                // Removing the last account opens the login screen and finishes this one.
                if (accounts == null || accounts.size() == 0) {
                    startActivity(new Intent(XYChangeAccountActivity.this, XYLoginThemeActivity.class));
                    finish();
                } else {
                    accountAdapter.notifyDataSetChanged();
                    // Deleting the selected row falls back to index 0 and redraws the header;
                    // deleting a row above it shifts selectedIndex down, e.g. selected 3 with row
                    // 1 deleted gives 2; a row below it leaves the index unchanged.
                    if (index == selectedIndex) {
                        selectedIndex = 0;
                        if (TextUtils.equals(accounts.get(0).getType(), "0")) {
                            selectedAccountText.setText(accounts.get(0).getAccount());
                            phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_account.png"));
                        } else {
                            selectedAccountText.setText(StringUtils.getPhone(accounts.get(0).getAccount()));
                            phoneIcon.setImageBitmap(ChannelConfig2.loadBitmap(XYChangeAccountActivity.this, "xyyou3_changeaccount_phone.png"));
                        }
                    } else {
                        if (selectedIndex > index) {
                            selectedIndex = selectedIndex - 1;
                        }
                    }
                    // The arrow hides once a single account remains, as in refreshAccounts.
                    if (accounts.size() == 1) {
                        expandArrow.setVisibility(View.GONE);
                    } else {
                        expandArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // setContentView follows show() because an AlertDialog installs its own content when first
        // shown and would replace a view set earlier.
        deleteDialog.show();

        // liuyan in landscape sizes the window to 450 by 370 dp, the same size given to the dialog
        // background below.
        if (ChannelConfig2.themePath.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            deleteDialog.getWindow().setLayout(DensityUtils.dp2px(XYChangeAccountActivity.this, 450.0F),
                    DensityUtils.dp2px(XYChangeAccountActivity.this, 370.0F));

        }
        deleteDialog.setContentView(dialogView);

        // Same background choice as initData: liuyan in landscape uses 450 by 370 and a
        // transparent content panel, other cases the theme sizes and the theme background colour.
        String backgroundName = "";
        if (ChannelConfig2.themePath.contains("liuyan") && !DeviceUtil.isLandscape(this)) {
            backgroundName = "";
        } else {
            backgroundName = "xyyou2_bigdialogbackground.png";
        }

        if (ChannelConfig2.themePath.contains("liuyan") && DeviceUtil.isLandscape(this)) {
            ViewStyleUtils.setViewSizeAndBackground(this,
                    dialogBackLayout,
                    450,
                    370,
                    backgroundName);
            dialogContentLayout.setBackground(ViewStyleUtils
                    .createViewDrawable(this, dialogContentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent,
                            XYTheme.UIRadius));
        } else {
            ViewStyleUtils.setViewSizeAndBackground(this,
                    dialogBackLayout,
                    XYTheme.bigdialogbackgroundColorWidth,
                    XYTheme.bigdialogbackgroundColorHeight,
                    backgroundName);
            dialogContentLayout.setBackground(ViewStyleUtils
                    .createViewDrawable(this, dialogContentLayout, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor,
                            XYTheme.UIRadius));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The root view is hidden while paused and shown again in onResume.
        rootLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        rootLayout.setVisibility(View.VISIBLE);
    }
}
