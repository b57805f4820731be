/*
 * Runs the SDK's login life cycle from one lazily created instance. init loads the saved accounts
 * and, when no last account is stored, fetches a guest account from the server. After a login,
 * completeLogin stores the user and starts a chain of server calls: getOpenid, then finishLogin,
 * then checkTipsSetting and queryAntiAddictionStatus in parallel with the agreement or VIP checks.
 * The chain ends in XYLoginCallback.onLoginSuccess or onLoginError, and logout undoes its state.
 * Other methods report roles, levels, logins and purchase events to the server and to ad-channel
 * reporters, manage the guest banner and floating ball, and open SDK screens. Most state is shared
 * through static fields of StringUtils, XYSdkPresenter.userInfo and the static user held here.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.gdt.action.GDTAction;
import com.tencent.bugly.crashreport.CrashReport;
import com.xy.common.xysdk.CheckResult;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.PlatChoiceCallback;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.VDownloadDialog;
import com.xy.common.xysdk.data.AgreementVersionBean;
import com.xy.common.xysdk.data.EData;
import com.xy.common.xysdk.data.GameOpenid;
import com.xy.common.xysdk.data.Guest;
import com.xy.common.xysdk.data.LoginGift;
import com.xy.common.xysdk.data.PayUser;
import com.xy.common.xysdk.data.QdFakePay;
import com.xy.common.xysdk.data.XY2AccountManagement;
import com.xy.common.xysdk.data.XY2AntiAddiction;
import com.xy.common.xysdk.data.XY2VipkfpopBean;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AccountStore;
import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.BaiduStatsHelper;
import com.xy.common.xysdk.util.CipherUtils;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.GdtReporter;
import com.xy.common.xysdk.util.HashUtils;
import com.xy.common.xysdk.util.KuaiShouReporter;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.PayEventReporter;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ThemeLoader;
import com.xy.common.xysdk.util.ToutiaoReporter;
import com.xy.common.xysdk.util.UcReporter;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ys.scanner.app.PluginScanner;
import com.ys.floatingitem.FloatingBallState;
import com.ys.soul.Soul;
import com.ys.soul.callback.JsonCallback;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class XYLoginCenter {

    /**
     * Saved accounts that init loads from PreferenceUtils. The guest-fetch callback walks this
     * list and writes it back after adding to it, so it stays null, and that callback fails, until
     * init has run.
     */
    protected ArrayList<XYAccount> accountList;
    /**
     * 登录回调
     */
    public static XYLoginCallback callback;
    public XYOtherLoginCallback xyOtherLoginCallback;
    /**
     * Read only by switchAccountDebounced in this class. While it is true, the two-second debounce
     * is skipped and every switch request is scheduled.
     */
    public boolean isLoginStarting = false;
    /*
     *切换账号
     */
    private XYLoginCallback pendingCallback;
    /**
     * Uptime stamps for switchAccountDebounced. Index 1 is the time of the latest call and index 0
     * the time of the last accepted call. They start at 0, so the first call passes once the
     * device has been up for two seconds.
     */
    private static long[] lastSwitchTimes = new long[2];

    /**
     * Single shared instance, created on the first call to instance().
     */
    private static XYLoginCenter sInstance;
    public boolean isXYTheme = false;
    /**
     * Created only when fetchGuestAccount actually sends a request. Both the success and error
     * callbacks count it down, so a thread awaiting it is released whatever the server answers. It
     * stays null when a last account was already saved.
     */
    protected CountDownLatch accountLatch = null;
    public CountDownLatch initCountDownLatch = new CountDownLatch(1);
    //登录界面是否已打开
    protected boolean isOpening = false;
    /**
     * Set true by logout, and cleared only when queryAntiAddictionStatus delivers a login success
     * without an anti-addiction block.
     */
    protected static boolean loginPending = true;
    /**
     * 当前登陆的用户信息。
     */
    private static XYUserInfo currentUser;
    /**
     * Activity captured by detectOffendingPlugins. exitTimer uses it for the toast and then
     * finishes it, so it must be an Activity before the timer fires.
     */
    private Context context;
    /**
     * Last anti-addiction status parsed in queryAntiAddictionStatus. reportRoleEntry reads it to
     * decide whether to show the guest-time banner.
     */
    public static XY2AntiAddiction antiAddiction;

    /**
     * Text views inside the guest banner, looked up anew each time showTouristsToast inflates one.
     */
    public TextView tv_touristshide;
    public TextView tv_touristshideone;

    public static void propagandaWindow() {
    }

    public static void isShowWindow(Context application, String message) {
    }

    /**
     * The most recent guest banner added to the game activity. hideTouristsToast sets it to GONE,
     * and reportRoleEntry checks its visibility so that it does not add a second banner.
     */
    private View touristsView;
    //是否已检测到违规插件
    private boolean isBanned = false;
    /**
     * Four-second exit countdown with one-second ticks. Integer division turns the remaining
     * milliseconds into whole seconds. A first tick near 4000 ms gives 4, which is lowered to 3,
     * so the toasts read 3, 2, 1 before the process ends.
     */
    private CountDownTimer exitTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left. For example, 2999 ms gives 2 and 1999 ms gives 1.
            int time = (int) (millisUntilFinished / 1000);
            if (time == 4) {
                time = time - 1;
            }
            Log.e("", "detectOffendingPlugins time:" + time);
            // A tick that rounds down to 0 ends the game at once instead of showing a "0 seconds"
            // toast.
            if (time == 0) {
                onFinish();
            } else {
                ToastUtils.show(context, "检测到游戏环境存在风险," + time + "秒之后退出游戏!", ToastUtils.TYPE_HINT);
            }
        }

        @Override
        public void onFinish() {
            ((Activity) context).finish();
            System.exit(0);
        }
    };

    /**
     * Main-looper handler, created lazily by reportRoleEntry, logout, getOpenid and finishLogin
     * before they post delayed work.
     */
    private Handler handler;

    /**
     * VIP customer-service popup settings from getVipService. resetLoginState clears it on logout,
     * and showThinkMember returns at once while it is null.
     */
    public XY2VipkfpopBean xy2VipkfpopBean = null;

    /**
     * Gift or notice items from the latest getNotice or getLoginGift response. currentPosition is
     * reset to 0 each time a new list is stored.
     */
    public List<LoginGift.MLoginGift> giftList = new ArrayList<>();
    public int currentPosition = 0;

    /**
     * Private so that instance() is the only way to get the object.
     */
    private XYLoginCenter() {
    }

    /**
     * Lazy creation without synchronization, so the first call must not race between threads. The
     * main thread is the natural caller.
     */
    public static XYLoginCenter instance() {
        if (sInstance == null) {
            sInstance = new XYLoginCenter();
        }
        return sInstance;
    }

    /*
     *保存加载状态
     */
    protected void saveLoadingState(Context context, Boolean isLoading) {
        // Written true by saveLastAccount and false by logout.
        PreferenceUtils.setLoding(context, isLoading);
    }

    /**
     * Only cleared by logout in this class.
     */
    protected void saveGuestLoading(Context context, Boolean isLoading) {
        PreferenceUtils.setGuestLoding(context, isLoading);
    }

    /*
     * *清除保存的用户信息
     */
    protected void clearPreferences(Context context) {
        // Clears the same six keys that saveUserInfo writes. The last-account login and password
        // are left alone, so the saved or guest account survives a logout for the next quick
        // login.
        PreferenceUtils.setUid(context, "");
        PreferenceUtils.setUserName(context, "");
        PreferenceUtils.setUserImgUrl(context, "");
        PreferenceUtils.setUserSex(context, "");
        PreferenceUtils.setUserLoginTime(context, "");
        PreferenceUtils.setToken(context, "");
    }

    /**
     * Mirrors clearPreferences key by key. Called from completeLogin right after currentUser is
     * set.
     */
    protected void saveUserInfo(Context context, XYUserInfo userInfo) {
        PreferenceUtils.setUid(context, userInfo.id);
        PreferenceUtils.setUserName(context, userInfo.nickName);
        PreferenceUtils.setUserImgUrl(context, userInfo.headImgUrl);
        PreferenceUtils.setUserSex(context, userInfo.sex);
        PreferenceUtils.setUserLoginTime(context, userInfo.loginTime);
        PreferenceUtils.setToken(context, userInfo.token);
    }

    //加载上一次保存的用户名和密码，用于登陆
    protected XYAccount loadLastAccount(Context context) {
        // Always returns an object. When nothing is saved its fields come back as whatever
        // PreferenceUtils returns for missing keys, and fetchGuestAccount tests the account for
        // emptiness.
        String saveAccount = PreferenceUtils.getLastAccountLogin(context);
        String savePwd = PreferenceUtils.getLastAccountPwd(context);
        return new XYAccount(saveAccount, savePwd);
    }

    /**
     * Order matters: the account list must be loaded before the guest fetch, because the guest
     * response is checked against it.
     */
    public void init(Context context) {
        accountList = PreferenceUtils.getAccountList(context);
        fetchGuestAccount(context);
    }

    //保持上次登陆用户
    protected void saveLastAccount(Context context, XYAccount account) {
        // Besides saving the credentials, marks the loading state true.
        PreferenceUtils.setLastAccountLogin(context, account.account);
        PreferenceUtils.setLastAccountPwd(context, account.password);
        saveLoadingState(context, true);
    }


    /**
     * Does nothing when a last account is already saved. Otherwise it builds a signed request,
     * decrypts the Guest from the response, and stores it as the last account. It also adds the
     * guest to the saved list when the server reports it as registered, and records the registered
     * flag in the login config.
     */
    protected void fetchGuestAccount(final Context context) {
        final XYAccount lastAccount = instance().loadLastAccount(context);

        if (TextUtils.isEmpty(lastAccount.account)) {

            // A fresh latch per request, so waiters see only this request's outcome.
            accountLatch = new CountDownLatch(1);
            //获取游客信息的参数
            String timestamp = System.currentTimeMillis() / 1000 + "";
            // Stays empty if the signing steps throw. The request is still sent, just without a
            // usable signature.
            String signing = "";
            try {
                String uid = "";
                // No uid is sent when nobody is logged in.
                if (instance().isLogined()) {
                    uid = instance().getCurrentUser().id;
                }
                String gameid = XYPayCenter.instance().gameId;
                String appid = AppInfoUtils.getAppId(context);
                String version = AppInfoUtils.getVersionName(context);
                String oaid = StringUtils.oaid;
                String macAddr = PreferenceUtils.getMacAddr(context);
                // This plain query string is never sent. Only its encrypted, URL-encoded form is,
                // together with the same seconds timestamp used to encrypt it.
                String signWord = "equip=" + StringUtils.imei + "&oaid=" + oaid + "&macaddr=" + macAddr + "" + version + "&appid=" + appid + "&gameid=" + gameid + "&is_simulator=" + StringUtils.isSimulatorid + "&wx_user_openid=" + StringUtils.openId + "&xattach=" + StringUtils.xattach + "&uid=" + uid + "&version=14.04&etype=android";
                // URL encoding keeps characters of the encrypted text intact in the query string.
                signing = URLEncoder.encode(XYPayCenter.instance()
                        .encryptSign(signWord, timestamp), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // On a failure here signing keeps its initial value, and the request below still
                // goes out.
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // GET with the seconds timestamp and the encrypted signature as query parameters. The
            // response body is parsed into an envelope holding encrypted data.
            Soul.<XYCommonResp<EData>>get("https://www.sdkserver.example/sdkv3/account/fetchGuestAccount")
                    .params("", timestamp)
                    .params("", signing)
                    .params("etype", "android")
                    .execute(new JsonCallback<XYCommonResp<EData>>(
                                     new TypeToken<XYCommonResp<EData>>() {
                                     }) {
                                 @Override
                                 public void onSuccess(
                                         Response<XYCommonResp<EData>> response) {
                                     XYCommonResp<EData> result = response.body();
                                     // Only a successful envelope is decrypted. The latch below is
                                     // counted down either way.
                                     if (result.isSuccess()) {
                                         String info = null;
                                         EData eData = result.result;
                                         try {
                                             // The response carries both the cipher text and the
                                             // value passed to decrypt. If decryption throws, info
                                             // stays null, Gson returns null for it, and the guest
                                             // branch is skipped.
                                             info = CipherUtils.decrypt(eData.o, "", eData.t);
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                         }
                                         Guest guest = new Gson().fromJson(info, Guest.class);
                                         if (guest != null) {
                                             // guestAccount is the same object as lastAccount, not
                                             // a copy, so filling in the guest name and password
                                             // changes lastAccount too.
                                             final XYAccount guestAccount = lastAccount;
                                             guestAccount.account = guest.guestName;
                                             guestAccount.password = guest.guestPass;
                                             boolean found = false;
                                             // Duplicates are detected by account name only. The
                                             // password is not compared.
                                             for (XYAccount local : accountList) {
                                                 if (TextUtils.equals(local.account, guestAccount.account)) {
                                                     found = true;
                                                     break;
                                                 }
                                             }
                                             // Only registered guests are kept in the saved list.
                                             // An unregistered guest still becomes the last
                                             // account below.
                                             if (!found && guest.isReg()) {
                                                 accountList.add(guestAccount);
                                                 PreferenceUtils.setAccountList(context, accountList);
                                             }
                                             saveLastAccount(context, guestAccount);
                                             //保存是否游客
                                             int register = guest.isReg() ? 1 : 0;
                                             // 1 marks a registered guest and 0 an unregistered
                                             // one.
                                             PreferenceUtils.setLoginConfig(context, register);
                                         }
                                     }
                                     // Released on every success response, even a failed envelope,
                                     // so waiters are not blocked.
                                     if (accountLatch != null) {
                                         accountLatch.countDown();
                                     }
                                 }

                                 @Override
                                 public void onError(Response<XYCommonResp<EData>> response) {
                                     super.onError(response);
                                     if (accountLatch != null) {
                                         accountLatch.countDown();
                                     }
                                 }
                             }
                    );
        }
    }

    /*
     *登陆成功
     */
    void completeLogin(final Context context, final XYUserInfo userInfo) {
        //新登陆之后的账号，保存，退出登陆之后，账号就还在
        if (!TextUtils.isEmpty(StringUtils.onekeyusername) && !TextUtils.isEmpty(StringUtils.onekeypassword)) {
            // One-key login credentials are stored as their own record with a timestamp, no id or
            // token, and type "0", so they stay selectable after logout.
            LoginRecord loginRecord = new LoginRecord(StringUtils.onekeyusername, StringUtils.onekeypassword, System.currentTimeMillis(), "", "", "0");
            com.xy.common.xysdk.widget.AccountStore accountStores = new com.xy.common.xysdk.widget.AccountStore(context);
            accountStores.save(loginRecord);
        }
        // completeLogin clears the logout flag, stores the user, saves it, reports the login and
        // schedules a payment postback. It then calls getOpenid, which continues the login chain.
        // The context is cast to Activity, so callers must pass one.
        PreferenceUtils.setUserLogout(context, false);
        // The static user set here is what getUser, getCurrentUser and isLogined return, and it
        // stays set until logout nulls it.
        currentUser = userInfo;
        // Display name: uname for type "1" users who have one, otherwise the account name.
        StringUtils.account = TextUtils.equals(userInfo.type, "1") && !TextUtils.isEmpty(userInfo.uname) ? userInfo.uname : userInfo.account;
        // Pay setup needs the same Activity context.
        XYPayDialogActivity.initPay((Activity) context, "");
        //增加注册用户标识
        try {
            // Wrapped so a crash-reporter failure cannot stop the login.
            CrashReport.setUserId(userInfo.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveUserInfo(context, userInfo);
        //保存账号和密码
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.type) || !TextUtils.equals("3", XYSdkPresenter.userInfo.type)) {
            // Type "3" users are not written to the account stores. The test reads
            // XYSdkPresenter.userInfo rather than the parameter, and the two are the same object
            // when called from otherLogin.
            com.xy.common.xysdk.widget.AccountStore accountStores = new com.xy.common.xysdk.widget.AccountStore(context);
            LoginRecord loginRecord = new LoginRecord(userInfo.account, userInfo.password, System.currentTimeMillis(), userInfo.id, userInfo.token, userInfo.type);
            loginRecord.setAutoToken(XYSdkPresenter.userInfo.autotoken);
            accountStores.save(loginRecord);
            AccountStore.saveAccount(StringUtils.gameActivity, userInfo.id, userInfo.token, userInfo.account, userInfo.type);
        }

        // A non-empty ischild other than "0" is reported as a secondary-account login, anything
        // else as a main-account login.
        if (!TextUtils.isEmpty(XYSdkPresenter.userInfo.ischild) && !TextUtils.equals(XYSdkPresenter.userInfo.ischild, "0")) {
            StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "LogType-secondAccount", "1");
        } else {
            StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "LogType-mainAccount", "1");
        }
        // 3 × 60 × 1000 = 180000 ms, so the payment postback check runs three minutes after login.
        // new Handler() binds to the calling thread's looper, so this must run on a looper thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reportPayment(context);
            }
        }, 3 * 60 * 1000);
        // Continues the login chain asynchronously. Every later step runs from its callbacks.
        getOpenid(context);
    }

    //检测黑名单插件
    public void detectOffendingPlugins(Context context, String userid) {
        // Stored before the early return so the running exit timer always has a context.
        this.context = context;
        // isBanned is set the first time the scan finds something, so the scan, report and
        // countdown happen at most once per process.
        if (isBanned) return;
        // The scanner keeps the name and package of what it found, and these are read back below
        // for the report.
        boolean isBan = PluginScanner.instance().scan(context);
        Log.e("", "detectOffendingPlugins isBan:" + isBan);
        if (isBan) {
            isBanned = true;
            // Parameters start with "&" because StringUtils.AESencryption builds the full request
            // from them and the endpoint.
            StringBuilder params = new StringBuilder();
            params.append("&uid=" + userid);
            params.append("&appname=" + PluginScanner.instance().getResultName());
            params.append("&apppackage=" + PluginScanner.instance().getResultPkg());
            Log.e("", "detectOffendingPlugins params:" + params.toString());
            // The report is fire-and-forget. The callback has no overrides, and the countdown
            // starts without waiting for it.
            Soul.<XYCommonResp<EncryptedResult>>get(StringUtils.AESencryption(context,
                    params, "https://www.sdkserver.example/sdkv3/sdkinit/blackappLog"))
                    .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                            new TypeToken<XYCommonResp<EncryptedResult>>() {
                            }, context) {

                    });
            // Cancelling first restarts the countdown from the full four seconds.
            exitTimer.cancel();
            exitTimer.start();
        }
    }

    //进入游戏角色上报
    void reportRoleEntry(final Context context, final String uid, final String zoneId, final String sid,
                         final String roleId, final String roleName, String level) {
        // Role identity is stored in shared static fields for other SDK code before the report is
        // sent.
        StringUtils.sid = sid;
        StringUtils.roleId = roleId;
        StringUtils.roleName = roleName;
        // Seconds timestamp, used both to encrypt the signature and as the t parameter.
        final String timestamp = (System.currentTimeMillis() / 1000) + "";
        String signing = "";

        try {
            final String gameid = XYPayCenter.instance().gameId;
            String version = AppInfoUtils.getVersionName(context);
            String appid = AppInfoUtils.getAppId(context);
            String oaid = StringUtils.oaid;
            // Unlike createRoleReport, this signature also includes the role level.
            String signWord = "uid=" + uid + "&zone_id=" + zoneId + "&sid=" + sid + "&role_id=" + roleId + "&role_name=" + roleName + "&level=" + level + "&appid=" + appid + "&ver=" + version + "&gameid=" + gameid + "&is_simulator=" + StringUtils.isSimulatorid + "&wx_user_openid=" + StringUtils.openId + "&xattach=" + StringUtils.xattach + "&version=" + "14.04" + "&equip=" + StringUtils.imei + "&oaid=" + oaid + "&etype=android";
            signing = URLEncoder.encode(XYPayCenter.instance()
                    .encryptSign(signWord, timestamp), "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The request carries only t, the encrypted o and etype. All role data travels inside o.
        StringBuilder params = new StringBuilder();
        params.append("t=" + timestamp);
        params.append("&o=" + signing);
        params.append("&etype=android");

        // Fire-and-forget. The response is ignored.
        Soul.<String>get("https://www.sdkserver.example/mgsdk/account/reportRoleEntry?" + params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });
        // Lazily created on the main looper, so the delayed report below runs there.
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        // 10800 ms is 10.8 seconds, after which the same role is also sent to the createRole
        // endpoint with isCreate false, so no channel create-role events are sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createRoleReport(context, uid, zoneId, sid, roleId, roleName, false);
            }
        }, 10800);
        // The banner is shown only when the status is usertype 1 with non-negative remaining
        // minutes and unsmz_limit_login not 0. No banner may already be visible, the user must not
        // be real-name verified, and a game activity must be set.
        if (antiAddiction != null && antiAddiction.usertype == 1 && antiAddiction.onlineTimeMi >= 0 && antiAddiction.unsmz_limit_login != 0) {
            if (touristsView != null && touristsView.getVisibility() == View.VISIBLE) {
                return;
            } else {
                if (StringUtils.isRealName) {
                    return;
                } else {
                    if (StringUtils.gameActivity != null) {
                        showTouristsToast(StringUtils.gameActivity);
                    }
                }
            }
        }
    }

    //创建角色上报
    void createRole(Context context, String uid, String zoneId, String sid, String roleId, String roleName) {
        // isCreate true adds the UC and Kuaishou create-role events on top of the server report.
        createRoleReport(context, uid, zoneId, sid, roleId, roleName, true);
    }

    //角色上报
    void createRoleReport(Context context, String uid, String zoneId,
                          String sid, String roleId, String roleName, boolean isCreate) {
        // Same shared role fields as reportRoleEntry, so the last reported role wins.
        StringUtils.sid = sid;
        StringUtils.roleId = roleId;
        StringUtils.roleName = roleName;
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        String signing = "";
        try {
            String gameid = XYPayCenter.instance().gameId;
            String version = AppInfoUtils.getVersionName(context);
            String appid = AppInfoUtils.getAppId(context);
            String oaid = StringUtils.oaid;
            // Same layout as reportRoleEntry's signature, without the level.
            String signWord = "uid=" + uid + "&zone_id=" + zoneId + "&sid=" + sid + "&role_id=" + roleId + "&role_name=" + roleName + "&appid=" + appid + "&ver=" + version + "&gameid=" + gameid + "&is_simulator=" + StringUtils.isSimulatorid + "&wx_user_openid=" + StringUtils.openId + "&xattach=" + StringUtils.xattach + "&version=14.04&equip=" + StringUtils.imei + "&oaid=" + oaid + "&etype=android";
            signing = URLEncoder.encode(XYPayCenter.instance()
                    .encryptSign(signWord, timestamp), "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder params = new StringBuilder();
        params.append("t=" + timestamp);
        params.append("&o=" + signing);
        params.append("&etype=android");
        // Fire-and-forget, as in reportRoleEntry.
        Soul.<String>get("https://www.sdkserver.example/mgsdk/account/createRole?" + params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(
                            Response<String> response) {
                    }
                });
        // Channel events are sent only for a real creation, never for the delayed report that
        // reportRoleEntry schedules.
        if (isCreate) {
            try {
                // UC gets an empty id when no user id is known yet.
                if (TextUtils.isEmpty(XYSdkPresenter.userInfo.id)) {
                    UcReporter.reportCreateRole("");
                } else {
                    UcReporter.reportCreateRole(XYSdkPresenter.userInfo.id);
                }
                // Kuaishou is told only when a role name is known. Otherwise the event is just
                // logged.
                if (!TextUtils.isEmpty(StringUtils.roleName)) {
                    KuaiShouReporter.reportCreateRole(StringUtils.roleName);
                    LogUtils.debug("kuaishou createRole success :" + StringUtils.roleName);

                } else {
                    LogUtils.debug("kuaishou createRole error :" + XYSdkPresenter.userInfo.id);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //上报角色等级
    void updateRoleLevel(Activity context, String uid, String roleId, String level) {
        // A leading "&" on each pair, as StringUtils.YYBAESencryption expects when building the
        // URL.
        StringBuilder params = new StringBuilder();
        params.append("&uid=" + uid);
        params.append("&role_id=" + roleId);
        params.append("&level=" + level);
        params.append("&appid=" + StringUtils.appid);
        // Unlike the role reports, this request URL is built by YYBAESencryption from the pairs
        // and the endpoint.
        Soul.<String>get(StringUtils.YYBAESencryption(context, params, "https://www.sdkserver.example/mgsdk/account/updateLevel"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(
                            Response<String> response) {
                    }
                });
        // Kuaishou needs an integer level. A non-numeric level throws, is caught and logged, and
        // the server report above is unaffected.
        if (!TextUtils.isEmpty(level)) {
            try {
                KuaiShouReporter.reportLevel(Integer.parseInt(level));
                LogUtils.debug("kuaiShou updateRoleGrade success :" + level);

            } catch (Exception e) {
                LogUtils.debug("kuaiShou updateRoleGrade error");
                e.printStackTrace();
            }
        } else {
            LogUtils.debug("kuaiShou updateRoleGrade error");
        }
    }

    /**
     * The check runs on the UI thread of the given context, which must be an Activity.
     */
    private void switchAccountOnUiThread(final Context context, final XYLoginCallback listener, final boolean needHistoryAccount) {
        ((Activity) context).runOnUiThread(new LoginCheckTask(this, context, listener, needHistoryAccount));
    }


    /**
     * logout reports the logout, tells the server the user went offline, and resets flags and
     * stored user data. It removes the floating ball on the main thread and calls onLogout last,
     * so the game sees a cleared state.
     */
    void logout(Context context) {
        try {
            // Inside try so that a failing event report cannot stop the logout.
            StringUtils.openisclick(context, "1", XYSdkPresenter.userInfo.id, "LogoutSuc", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The offline report is sent only if someone was logged in.
        if (getUser() != null) {
            StringUtils.gameonlineout((Activity) context, "0", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, false);
        }
        // Only a loginType of 0 is changed, to 1. Other values are kept.
        if (StringUtils.loginType == 0) {
            StringUtils.loginType = 1;
        }
        // Marks that a new login is awaited again, until queryAntiAddictionStatus clears it.
        loginPending = true;
        PreferenceUtils.setUserLogout(context, true);
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        // Posted to the main looper because removing the floating ball touches views.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (XYFloatingItems.get() != null) {
                    XYFloatingItems.disappear();
                    XYFloatingItems.destroy();
                }
            }
        });
        // Clearing storage, the static user and shared state happens before the callback below, so
        // a game that logs in again from onLogout starts clean.
        clearPreferences(context);
        currentUser = null;
        saveLoadingState(context, false);
        saveGuestLoading(context, false);
        hideTouristsToast();
        resetLoginState(context);
        // This path checks for a null callback, unlike the error paths in the login chain.
        if (callback != null) {
            callback.onLogout();
        }
    }

    /**
     * Returns the shared login flags, anti-addiction values, tips and real-name data to their
     * starting values. It also resets one-click login depending on the autologin setting, which
     * requires the settings to be present.
     */
    private void resetLoginState(Context context) {
        StringUtils.account = "";
        StringUtils.islimit_loginone = false;
        StringUtils.isLogined = false;
        StringUtils.isrefreshUi = false;
        StringUtils.antiAddictionType = 0;
        StringUtils.antiAddictionLoginType = 0;
        StringUtils.unsmz_limit_login = 0;
        StringUtils.isPayAction = false;
        StringUtils.isFromManger = false;
        StringUtils.isAminorID = false;
        StringUtils.isOpenisclick = false;
        StringUtils.touristsTime = "";
        StringUtils.startTime = 0;
        StringUtils.endTime = 0;
        StringUtils.isHideFloat = false;

        StringUtils.isShowHideView = false;
        StringUtils.isRealName = false;
        StringUtils.ispayAntiAddiction = false;
        StringUtils.isnewonlineTimeMi = true;
        StringUtils.payTips = "";
        StringUtils.timeTips = "";
        StringUtils.realcard = "";
        StringUtils.realname = "";
        StringUtils.openId = "";
        xy2VipkfpopBean = null;
        // With autologin "2", an enabled one-click login stays enabled. Otherwise "1" starts a
        // pre-login, and the flag is cleared in both cases.
        if (XYSdkPresenter.getSettings(context).autologin.equals("2") && StringUtils.isOneClickLogin) {
            StringUtils.isOneClickLogin = true;
        } else {
            if (XYSdkPresenter.getSettings(context).autologin.equals("1")) {
                OneClickLoginHelper.getInstance().preLogin(context);
            }
            StringUtils.isOneClickLogin = false;
        }
        //隐藏登录
        StringUtils.isHideLogin = false;
    }

    /**
     * Fills in the channel source, then reports the login only for Toutiao, UC, GDT, Kuaishou,
     * Baidu or Baidusoso users. The server may answer with a = "1", which triggers a registration
     * event on the first matching channel reporter whose app id and name are configured.
     */
    protected void reportChannelLogin(final Context context, final XYUserInfo userInfo) {
        try {
            // Fills userInfo.from from the channel settings when it is still empty, before the
            // checks below read it.
            XYLoginCenter.checkChannelLock();
            if (userInfo.isTouTiao() || userInfo.isUC() || XYSdkPresenter.isGDT() || userInfo.isKuaiShou() || userInfo.isBaidu() || userInfo.isBaidusoso()) {
                // GDT users have their source field overwritten before it goes into the report.
                if (XYSdkPresenter.isGDT()) {
                    userInfo.from = "";
                }
                String timestamp = (System.currentTimeMillis() / 1000) + "";
                String encrypt = "";
                try {
                    // The plain query is encrypted with the seconds timestamp. Only the
                    // URL-encoded result is sent, alongside that timestamp.
                    String encrypted = CipherUtils.encrypt("uid=" + userInfo.id + "" + StringUtils.aid + "&appid=" + StringUtils.appid + "&from=" + userInfo.from + "&time=" + timestamp + "&imei=" + StringUtils.imei + "" + XYSdkPresenter.gameId + "&is_simulator=" + StringUtils.isSimulatorid + "&wx_user_openid=" + StringUtils.openId + "&xattach=" + StringUtils.xattach + "&oaid=" + StringUtils.oaid, "", timestamp);
                    encrypt = URLEncoder.encode(encrypted,
                            "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Toutiao's login event is sent before the server answers. Registration waits for
                // the response.
                if (userInfo.isTouTiao() && XYSdkPresenter.config.isTappid() && XYSdkPresenter.config.isTappname()) {
                    ToutiaoReporter.reportLogin();
                }
                // GET with the timestamp and the encrypted payload. The body is parsed into a
                // CheckResult envelope.
                Soul.<XYCommonResp<CheckResult>>get("https://www.sdkserver.example/sdkapi/andsdk/loginSend").params("", timestamp + "")
                        .params("", encrypt)
                        .execute(new JsonCallback<XYCommonResp<CheckResult>>(
                                new TypeToken<XYCommonResp<CheckResult>>() {
                                }) {

                            public void onSuccess(Response<XYCommonResp<CheckResult>> response) {
                                try {
                                    // Both errNo "0" and a = "1" are needed. Any other answer
                                    // sends no channel event.
                                    if (TextUtils.equals(response.body().errNo, "0")) {
                                        if (TextUtils.equals(response.body().result.a, "1")) {
                                            if (userInfo.isTouTiao() && XYSdkPresenter.config.isTappid() && XYSdkPresenter.config.isTappname()) {
                                                ToutiaoReporter.reportRegister(userInfo.id);
                                                PayEventReporter.reportRegister(userInfo.from, context);
                                            } else {
                                                if (XYSdkPresenter.isGDT() && XYSdkPresenter.config.isGDTAppid() && XYSdkPresenter.config.isGDTAppname()) {
                                                    GdtReporter.reportRegister(context, userInfo.id, userInfo.nickName, StringUtils.imei, StringUtils.oaid, userInfo.from);
                                                } else {
                                                    if (userInfo.isKuaiShou() && XYSdkPresenter.config.isKappid() && XYSdkPresenter.config.isKappname()) {
                                                        KuaiShouReporter.reportRegister();
                                                        PayEventReporter.reportRegister(userInfo.from, context);
                                                    } else {
                                                        if (userInfo.isUC() && XYSdkPresenter.config.isUCAppid() && XYSdkPresenter.config.isUCAppname()) {
                                                            UcReporter.reportRegister(userInfo.from);
                                                            PayEventReporter.reportRegister(userInfo.from, context);
                                                        } else {
                                                            // The Baidu branch returns right after reporting, so
                                                            // a user matching both Baidu tests is reported once.
                                                            if (userInfo.isBaidu() && XYSdkPresenter.config.isBaiduAppid() && XYSdkPresenter.config.isBaiduAppname()) {
                                                                BaiduStatsHelper.reportCreateRole(userInfo.from, context);
                                                                return;
                                                            }
                                                            if (userInfo.isBaidusoso() && XYSdkPresenter.config.isBaidusosoAppid() && XYSdkPresenter.config.isBaidusosoAppname()) {
                                                                BaiduStatsHelper.reportCreateRole(userInfo.from, context);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Catches any exception thrown while the response is handled,
                                    // so none escapes the callback.
                                    e.printStackTrace();
                                }
                            }

                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same channel filter and response handling as reportChannelLogin. The encrypted query has no
     * time field and puts its fields in another order, and no Toutiao login event is sent before
     * the request. It posts to its own endpoint.
     */
    protected void reportChannelLoginWithSign(final Context context, final XYUserInfo userInfo, String sign) {
        try {
            // Same source fill-in as in reportChannelLogin, before the channel tests.
            XYLoginCenter.checkChannelLock();
            if (userInfo.isTouTiao() || userInfo.isUC() || XYSdkPresenter.isGDT() || userInfo.isKuaiShou() || userInfo.isBaidu() || userInfo.isBaidusoso()) {
                if (XYSdkPresenter.isGDT()) {
                    userInfo.from = "";
                }
                String timestamp = (System.currentTimeMillis() / 1000) + "";
                String encrypt = "";
                try {
                    // Encrypted with the seconds timestamp, as in reportChannelLogin, but the
                    // field list and order differ.
                    String encrypted = CipherUtils.encrypt("uid=" + userInfo.id + "" + StringUtils.aid + "&appid=" + StringUtils.appid + "&from=" + userInfo.from + "&imei=" + StringUtils.imei + "&is_simulator=" + StringUtils.isSimulatorid + "&wx_user_openid=" + StringUtils.openId + "&xattach=" + StringUtils.xattach + "" + XYSdkPresenter.gameId + "&oaid=" + StringUtils.oaid, "", timestamp);
                    encrypt = URLEncoder.encode(encrypted,
                            "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On the same response, the registration event logic mirrors reportChannelLogin
                // step for step.
                Soul.<XYCommonResp<CheckResult>>get("https://www.sdkserver.example/sdkapi/andsdk/reportChannelLoginWithSign").params("", timestamp + "")
                        .params("", encrypt)
                        .execute(new JsonCallback<XYCommonResp<CheckResult>>(
                                new TypeToken<XYCommonResp<CheckResult>>() {
                                }) {

                            public void onSuccess(Response<XYCommonResp<CheckResult>> response) {
                                try {
                                    if (TextUtils.equals(response.body().errNo, "0")) {
                                        if (TextUtils.equals(response.body().result.a, "1")) {
                                            if (userInfo.isTouTiao() && XYSdkPresenter.config.isTappid() && XYSdkPresenter.config.isTappname()) {
                                                ToutiaoReporter.reportRegister(userInfo.id);
                                                PayEventReporter.reportRegister(userInfo.from, context);
                                            } else {
                                                if (XYSdkPresenter.isGDT() && XYSdkPresenter.config.isGDTAppid() && XYSdkPresenter.config.isGDTAppname()) {
                                                    GdtReporter.reportRegister(context, userInfo.id, userInfo.nickName, StringUtils.imei, StringUtils.oaid, userInfo.from);
                                                } else {
                                                    if (userInfo.isKuaiShou() && XYSdkPresenter.config.isKappid() && XYSdkPresenter.config.isKappname()) {
                                                        KuaiShouReporter.reportRegister();
                                                        PayEventReporter.reportRegister(userInfo.from, context);
                                                    } else {
                                                        if (userInfo.isUC() && XYSdkPresenter.config.isUCAppid() && XYSdkPresenter.config.isUCAppname()) {
                                                            UcReporter.reportRegister(userInfo.from);
                                                            PayEventReporter.reportRegister(userInfo.from, context);
                                                        } else {
                                                            if (userInfo.isBaidu() && XYSdkPresenter.config.isBaiduAppid() && XYSdkPresenter.config.isBaiduAppname()) {
                                                                BaiduStatsHelper.reportCreateRole(userInfo.from, context);
                                                                return;
                                                            }
                                                            if (userInfo.isBaidusoso() && XYSdkPresenter.config.isBaidusosoAppid() && XYSdkPresenter.config.isBaidusosoAppname()) {
                                                                BaiduStatsHelper.reportCreateRole(userInfo.from, context);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves which open id the login uses. Server failures, a non-success answer and an unbound
     * account all fall back to the user's own id. A bound account uses the server's open id, or
     * asks the player through showChoosePlat when is_play is 1. Every path then calls finishLogin,
     * except is_login 0, which reports an error and reopens the login screen.
     */
    private void getOpenid(final Context context) {
        LogUtils.debug("getOpenid context isDestroyed:" + ((Activity) context).isDestroyed());
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("&token=" + XYSdkPresenter.userInfo.token);
            sb.append("&uid=" + XYSdkPresenter.userInfo.id);
            String url = StringUtils.AESencryption(context, sb, "https://www.sdkserver.example/sdkv3/account/getMiniGameInfo");
            LogUtils.debug("getOpenid context isDestroyed 00:" + ((Activity) context).isDestroyed());
            // The callback reads currentUser, which completeLogin has just set.
            Soul.<XYCommonResp<EncryptedResult>>get(url).execute(
                    new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                            new TypeToken<XYCommonResp<EncryptedResult>>() {
                            }, context) {

                        // A network failure does not block the login. It falls back to the user's
                        // id.
                        public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                            super.onError(response);
                            currentUser.bangWx = "";
                            StringUtils.openId = currentUser.id;
                            finishLogin(context);
                        }

                        public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                            LogUtils.debug("getOpenid context isDestroyed 222:" + ((Activity) context).isDestroyed());
                            // The server returns an encrypted payload and key that are decrypted
                            // and parsed into GameOpenid.
                            if (response.body().isSuccess()) {
                                EncryptedResult result = response.body().result;
                                String resultStr = StringUtils.AESdecrypt(result.data, result.key);
                                GameOpenid gameOpenid = new Gson().fromJson(resultStr, GameOpenid.class);
                                Log.e("", "getOpenid:" + gameOpenid.openid + "||info:" + resultStr);
                                // is_login 0 means the server will not accept this login, and the
                                // else branch restarts the login.
                                if (gameOpenid.is_login != 0) {
                                    // Appending "" to the number always gives a non-empty string,
                                    // so only the == 1 test decides this branch.
                                    if (!TextUtils.isEmpty(gameOpenid.is_bind_openid + "") && gameOpenid.is_bind_openid == 1) {
                                        // is_play 1 leaves the choice to the player, and
                                        // finishLogin runs from the dialog's callbacks instead of
                                        // here.
                                        if (gameOpenid.is_play == 1) {
                                            showChoosePlat(context, gameOpenid);
                                        } else {
                                            currentUser.bangWx = "";
                                            StringUtils.openId = gameOpenid.openid;
                                            finishLogin(context);
                                        }
                                    } else {
                                        currentUser.bangWx = "";
                                        StringUtils.openId = currentUser.id;
                                        finishLogin(context);
                                    }
                                } else {
                                    //打开登录界面
                                    Log.e("", "");
                                    // The game is told the login failed before the login screen is
                                    // reopened.
                                    ToastUtils.show(context, "", ToastUtils.TYPE_ERROR);
                                    callback.onLoginError("");
                                    if (handler == null) {
                                        handler = new Handler(context.getMainLooper());
                                    }
                                    // After 1.5 seconds, other SDK screens are told to close and
                                    // the login screen opens with isNeedBack false.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            // close_all 10 is sent on the same activity_control
                                            // broadcast that other steps use with 2, 3 and 7.
                                            Intent back = new Intent("activity_control");
                                            back.putExtra("close_all", 10);
                                            context.sendBroadcast(back);
                                            Intent intent = new Intent(context, XYLoginThemeActivity.class);
                                            intent.putExtra("isNeedBack", false);
                                            context.startActivity(intent);
                                        }
                                    }, 1500);
                                }
                            } else {
                                // A non-success answer also falls back to the user's own id and
                                // continues the login.
                                currentUser.bangWx = "";
                                StringUtils.openId = currentUser.id;
                                finishLogin(context);
                                Log.e("", "getOpenid：" + response.body().msg);
                            }
                        }
                    });
        } catch (Exception e) {
            // If building the request throws, the login still continues with the user's own id.
            currentUser.bangWx = "";
            StringUtils.openId = currentUser.id;
            finishLogin(context);
        }

    }

    /**
     * Shows the platform choice and continues the login chain from whichever option the player
     * picks. The context must be an Activity.
     */
    private void showChoosePlat(final Context context, final GameOpenid gameOpenid) {
        LogUtils.debug("showChoosePlat context isDestroyed:" + ((Activity) context).isDestroyed());
        // Choosing the other platform uses the user's own id as the open id, and choosing WeChat
        // uses the server's open id.
        DeviceUtil.showPlatformDialog((Activity) context, new PlatChoiceCallback() {
            @Override
            public void onOtherSelected() {
                currentUser.bangWx = "";
                StringUtils.openId = currentUser.id;
                Log.e("", "showChoosePlat wxPlat" + StringUtils.openId);
                finishLogin(context);
            }

            @Override
            public void onWeChatSelected() {
                currentUser.bangWx = "";
                StringUtils.openId = gameOpenid.openid;
                Log.e("", "showChoosePlat wxPlat :" + StringUtils.openId);
                finishLogin(context);
            }
        });

    }

    //获取openid后继续登录流程
    private void finishLogin(final Context context) {
        // The choice made in getOpenid or showChoosePlat is recorded on the user.
        currentUser.gameOpenId = StringUtils.openId;
        // Greeting name: the account for type "0" users or when uname is empty, otherwise uname.
        // checkTipsSetting then runs independently of the agreement and VIP steps below.
        checkTipsSetting(context, TextUtils.equals(XYSdkPresenter.userInfo.type, "0") || TextUtils.isEmpty(XYSdkPresenter.userInfo.uname)
                ? XYSdkPresenter.userInfo.account : XYSdkPresenter.userInfo.uname);
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        // After 10 seconds, an online ("1") status is reported for the user, the counterpart of
        // the offline report in logout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StringUtils.gameonlineout((Activity) context, "1", XYSdkPresenter.userInfo.id, XYSdkPresenter.userInfo.token, false);
            }
        }, 10000);
        // The privacy agreement check runs unless settings are missing or agreementSet is "0". In
        // that case the VIP service query runs directly with whichClick 1.
        if (XYSdkPresenter.getSettings(context) != null && !TextUtils.equals("0", XYSdkPresenter.getSettings(context).agreementSet)) {
            checkAgreementVersion(context, currentUser);
        } else {
            getVipService(context, 1);
        }
    }

    //获取提示开关，并继续查询防沉迷状态
    private void checkTipsSetting(final Context context, final String accountName) {
        // Token and uid are the only pairs. AESencryption builds the encrypted URL.
        StringBuilder sb = new StringBuilder();
        sb.append("&token=" + XYSdkPresenter.userInfo.token);
        sb.append("&uid=" + XYSdkPresenter.userInfo.id);
        // The answer is encrypted data plus key, decrypted into a JSON object with a tips field.
        String url = StringUtils.AESencryption(context, sb, "https://www.sdkserver.example/sdkv3/profile/checkTipsSetting");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(
                new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, context) {

                    // A network failure ends the login with onLoginError. The callback must
                    // already be set, since it is used without a null check.
                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        super.onError(response);
                        XYLoginCenter.callback.onLoginError("");
                    }

                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> result = response.body();
                        // A non-success answer also ends the login with onLoginError. A decrypted
                        // body that is not valid JSON is only logged, and no further step runs.
                        if (response.body().isSuccess()) {
                            EncryptedResult encryptedResult = result.result;
                            String resultStr = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                            try {
                                // tips "1" turns the tips flag on, and any other value turns it
                                // off.
                                if (new JSONObject(resultStr).getString("tips").equals("1")) {
                                    StringUtils.tips = true;
                                } else {
                                    StringUtils.tips = false;
                                }
                                StringUtils.isOpenisclick = false;
                                StringUtils.antiAddictionType = 0;
                                // From here StringUtils.isLogined is true, which hideFloatball and
                                // showFloatball require.
                                StringUtils.isLogined = true;
                                // The login activity passed as context is closed here, except for
                                // type "3" users.
                                if (TextUtils.isEmpty(XYSdkPresenter.userInfo.type)
                                        || !TextUtils.equals("3", XYSdkPresenter.userInfo.type)) {
                                    ((Activity) context).finish();
                                }
                                // The anti-addiction query uses the game activity, type "1" and
                                // the greeting name, and it delivers the final success or error.
                                queryAntiAddictionStatus(StringUtils.gameActivity, currentUser.id, "1", "", accountName);
                                // Starts XYSdkPresenter's timer with the same context, right after
                                // the anti-addiction request is sent.
                                XYSdkPresenter.timer(context);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            XYLoginCenter.callback.onLoginError("");
                        }
                    }
                });
    }

    //检查隐私协议版本，需要时弹出用户协议
    private void checkAgreementVersion(final Context context, XYUserInfo info) {
        // Uses the agreement version from settings when present and sends an empty version
        // otherwise.
        String privacyVersion = XYSdkPresenter.getSettings(context) != null
                && !TextUtils.isEmpty(XYSdkPresenter.getSettings(context).agreementVersion)
                ? XYSdkPresenter.getSettings(context).agreementVersion : "";
        StringBuilder sb = new StringBuilder();
        sb.append("&uid=").append(info.id);
        // Type "0" users authenticate with their token, and all others with their auto-login
        // token.
        sb.append("&token=").append(TextUtils.equals("0", info.type) ? info.token : info.autotoken);
        sb.append("&privacy_version=").append(privacyVersion);
        String url = StringUtils.AESencryption(context, sb, "https://www.sdkserver.example/sdkv3/notice/tanPrivacy");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(
                new JsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }) {

                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        super.onError(response);
                        // When the agreement check fails, the login continues with the VIP service
                        // query.
                        getVipService(context, 1);
                    }

                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        try {
                            XYCommonResp<EncryptedResult> result = response.body();
                            if (response.body().isSuccess()) {
                                EncryptedResult encryptedResult = result.result;
                                String resultStr = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                                AgreementVersionBean bean = new Gson().fromJson(resultStr, AgreementVersionBean.class);
                                // is_tan "1" opens the user agreement with code "3" on the game
                                // activity, and this method then stops before getVipService.
                                if (!TextUtils.isEmpty(bean.is_tan) && TextUtils.equals("1", bean.is_tan)) {
                                    userAgreement(StringUtils.gameActivity, "3");
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after a non-success answer, a parse exception or is_tan other
                        // than "1".
                        getVipService(context, 1);
                    }
                });
    }

    /**
     * Fills XYSdkPresenter.userInfo.from when it is empty, checking Toutiao, Kuaishou, Baidu,
     * Baidusoso, UC and GDT in that order. Each check needs aid "0", a particular channelLock
     * value and configured app id and name. Baidusoso users also get "baidu". Each later check
     * runs only while from is still empty, so the first one that sets a value wins.
     */
    public static void checkChannelLock() {
        // Settings not loaded yet means nothing can be matched, and the later checks would
        // dereference config.
        if (XYSdkPresenter.config == null) {
            return;
        }

        // A source already filled in, for example from a login response, is never overwritten.
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.from)) {
            // Toutiao is the only channel that requires channelLock "TT".
            if (TextUtils.equals("TT", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid) && XYSdkPresenter.config.isTappname() && XYSdkPresenter.config.isTappid()) {
                XYSdkPresenter.userInfo.from = "toutiao";
            }
        }

        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.from)) {
            if (TextUtils.equals("", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid) && XYSdkPresenter.config.isKappid() && XYSdkPresenter.config.isKappname()) {
                XYSdkPresenter.userInfo.from = "kuaishou";
            }
        }
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.from)) {
            if (TextUtils.equals("", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid) && XYSdkPresenter.config.isBaiduAppid() && XYSdkPresenter.config.isBaiduAppname()) {
                XYSdkPresenter.userInfo.from = "baidu";
            }
        }
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.from)) {
            if (TextUtils.equals("", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid) && XYSdkPresenter.config.isBaidusosoAppid() && XYSdkPresenter.config.isBaidusosoAppname()) {
                XYSdkPresenter.userInfo.from = "baidu";
            }
        }
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.from)) {
            if (TextUtils.equals("", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid) && XYSdkPresenter.config.isUCAppid() && XYSdkPresenter.config.isUCAppname()) {
                XYSdkPresenter.userInfo.from = "uc";
            }
        }
        if (TextUtils.isEmpty(XYSdkPresenter.userInfo.from)) {
            if (TextUtils.equals("", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid) && XYSdkPresenter.config.isGDTAppid() && XYSdkPresenter.config.isGDTAppname()) {
                XYSdkPresenter.userInfo.from = "";
            }
        }
    }

    /**
     * Runs three minutes after completeLogin. If the server answers is_send "1" and a user is
     * still logged in, it sends a purchase event of send_money to the first matching channel
     * reporter. GDT is checked first, then Kuaishou, Toutiao, UC, Baidu and Baidusoso, each
     * needing its app id and name configured.
     */
    private void reportPayment(final Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("&token=" + XYSdkPresenter.userInfo.token);
        sb.append("&uid=" + XYSdkPresenter.userInfo.id);
        String url = StringUtils.AESencryption(context, sb, "https://www.sdkserver.example/sdkv3/mediapostback/pay");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(
                new JsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }) {

                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        // The server's payload is encrypted and is decrypted into QdFakePay before
                        // any decision is made.
                        if (response.body().isSuccess()) {
                            EncryptedResult result = response.body().result;
                            String resultStr = StringUtils.AESdecrypt(result.data, result.key);
                            QdFakePay qdFakePay = new Gson().fromJson(resultStr, QdFakePay.class);
                            // A logout in the meantime leaves no user to report for.
                            if (TextUtils.equals("1", qdFakePay.is_send) && currentUser != null) {
                                // Fills the source in the same way login reporting does, before it
                                // is read below.
                                checkChannelLock();
                                if (XYSdkPresenter.isGDT()) {
                                    currentUser.from = "";
                                }
                                // The reporters receive the user's source, which is overwritten
                                // first for GDT users.
                                String from = currentUser.from;
                                // A fresh millisecond timestamp is the order id, so each postback
                                // has its own id.
                                String orderId = System.currentTimeMillis() + "";
                                double amount = 0;
                                // If send_money is not a number, the amount stays 0 and the event
                                // is still sent.
                                try {
                                    amount = Double.parseDouble(qdFakePay.send_money);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // GDT is checked first, so a GDT app skips the per-user channel
                                // tests below.
                                if (XYSdkPresenter.isGDT() && XYSdkPresenter.config.isGDTAppname() && XYSdkPresenter.config.isGDTAppid()) {
                                    LogUtils.info("广点通支付事件上报");
                                    // GDT gets the amount in hundredths as an int. For example,
                                    // send_money "6" gives 600 and "6.5" gives 650.
                                    GdtReporter.reportPay(context, currentUser.id, orderId, (int) (amount * 100), qdFakePay.send_money + "", from, qdFakePay.send_money, false);

                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("uid", currentUser.id);
                                        object.put("", "true");
                                        object.put("outer_action_id", currentUser.id);
                                        // GDT also receives a COMPLETE_ORDER action keyed by the
                                        // user id. A failure building it is caught and the
                                        // reporter call above stands.
                                        GDTAction.logAction("COMPLETE_ORDER", object);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (XYSdkPresenter.userInfo.isKuaiShou() && XYSdkPresenter.config.isKappname() && XYSdkPresenter.config.isKappid()) {
                                    // Kuaishou, Toutiao and UC get the amount as Java's double
                                    // text, for example "6.0", plus a general pay event.
                                    KuaiShouReporter.reportPay(amount + "");
                                    PayEventReporter.reportPay(context, orderId, amount + "", from, amount + "", false);
                                } else if (XYSdkPresenter.userInfo.isTouTiao() && XYSdkPresenter.config.isTappname() && XYSdkPresenter.config.isTappid()) {
                                    ToutiaoReporter.reportPurchase(amount + "");
                                    PayEventReporter.reportPay(context, orderId, amount + "", from, amount + "", false);
                                } else if (XYSdkPresenter.userInfo.isUC() && XYSdkPresenter.config.isUCAppname() && XYSdkPresenter.config.isUCAppid()) {
                                    UcReporter.reportPurchase(amount + "");
                                    PayEventReporter.reportPay(context, orderId, amount + "", from, amount + "", false);
                                } else if (XYSdkPresenter.userInfo.isBaidu() && XYSdkPresenter.config.isBaiduAppname() && XYSdkPresenter.config.isBaiduAppid()) {
                                    LogUtils.info("百度支付事件上报");
                                    // Baidu gets the amount in hundredths as text. For example,
                                    // 6.5 gives "650".
                                    BaiduStatsHelper.reportPurchase((int) (100.0 * amount) + "", context, orderId, amount + "", from, amount + "", false);
                                } else if (XYSdkPresenter.userInfo.isBaidusoso() && XYSdkPresenter.config.isBaidusosoAppid() && XYSdkPresenter.config.isBaidusosoAppname()) {
                                    LogUtils.info("百度凤巢支付事件上报");
                                    BaiduStatsHelper.reportPurchase((int) (100.0 * amount) + "", context, orderId, amount + "", from, amount + "", false);
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Drops switch requests that come within 2000 ms of the last accepted one, unless
     * isLoginStarting is true. An accepted request runs the switch one second later with
     * needHistoryAccount true. For example, after an accepted call at 10000 ms, a call at 11500 ms
     * is dropped (1500 < 2000) and one at 12500 ms is accepted.
     */
    void switchAccountDebounced(final Context context, XYLoginCallback listener) {
        // Every call updates the latest stamp, accepted or not.
        lastSwitchTimes[1] = SystemClock.uptimeMillis();
        // Uptime is used, so changes to the wall clock do not affect the 2000 ms window.
        if (lastSwitchTimes[1] - lastSwitchTimes[0] < 2000 && !isLoginStarting) {
            LogUtils.info("");
        } else {
            // Only a non-null listener replaces the pending one, so a null listener keeps the
            // previous callback. The delayed run reads whichever listener is pending when it
            // fires.
            if (listener != null)
                pendingCallback = listener;
            // new Handler() uses the calling thread's looper, and the one-second delay runs there
            // before the UI-thread hop.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    switchAccountOnUiThread(context, pendingCallback, true);
                }
            }, 1000);
            // Only accepted calls move the baseline, so dropped calls do not extend the window.
            lastSwitchTimes[0] = lastSwitchTimes[1];
        }

    }

    /**
     * Sends a plain, unencrypted query to the game login endpoint. The response is ignored.
     */
    public static void loginGame(Context context, String userid, String name,
                                 String head_img) {
        String versionName = "";
        String appid = "";
        // If the package lookup fails, the version and app id stay empty and the request is still
        // sent.
        try {
            versionName = AppInfoUtils.getVersionName(context);
            appid = AppInfoUtils.getAppId(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String oaid = StringUtils.oaid;
        String gameid = XYPayCenter.instance().gameId;
        // Pairs are appended as they are, in this order, then joined to the endpoint with "?".
        StringBuilder params = new StringBuilder();
        params.append("&uid=" + userid);
        params.append("" + name);
        params.append("" + head_img);
        params.append("" + versionName);
        params.append("&equip=" + StringUtils.imei);
        params.append("&oaid=" + oaid);
        params.append("&appid=" + appid);
        params.append("&gameid=" + gameid);
        params.append("&is_simulator=" + StringUtils.isSimulatorid);
        params.append("&wx_user_openid=" + StringUtils.openId);
        params.append("&xattach=" + StringUtils.xattach);
        params.append("&version=14.04&etype=android");
        // Fire-and-forget.
        Soul.<String>get("https://www.sdkserver.example/h5/game/logingame?" + params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(
                            Response<String> response) {
                    }
                });

    }

    //游客剩余时长提示
    public void showTouristsToast(final Activity context) {
        // touristsTime holds the remaining guest minutes that queryAntiAddictionStatus set from
        // onlineTimeMi.
        String msg = "游客体验剩余" + StringUtils.touristsTime + "分钟";
        // A new banner is inflated on every call and replaces touristsView, so hideTouristsToast
        // hides only the latest one.
        touristsView = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "layout", "xyyou2_tourists_float"), null);
        touristsView.setBackground(ViewStyleUtils.createRoundedDrawable(context, XYTheme.floatBacKColor, XYTheme.UIRadius));
        tv_touristshide = touristsView.findViewById(ResourceHelper.getResourceId(context, "id", "tv_touristshide"));
        tv_touristshideone = touristsView.findViewById(ResourceHelper.getResourceId(context, "id", "tv_touristshideone"));
        LinearLayout touristsLayout = touristsView.findViewById(ResourceHelper.getResourceId(context, "id", "xyyou2_ll_touristshide"));
        ViewStyleUtils.setTextStyle(tv_touristshideone, XYTheme.buttonSize, XYTheme.highlightColor);
        tv_touristshideone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_touristshideone.getPaint().setAntiAlias(true);
        // Tapping the banner opens real-name verification and sets isAminorID.
        touristsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, XYRealNameActivity.class));
                StringUtils.isAminorID = true;
            }
        });

        tv_touristshide.setText(msg);
        // Fixed 200 × 24 dp, pinned to the top with a 10 dp top margin and 60 dp from the left.
        FrameLayout.LayoutParams slParam = new FrameLayout.LayoutParams(
                DensityUtils.dp2px(context, 200), DensityUtils.dp2px(context, 24));
        slParam.gravity = Gravity.TOP;
        slParam.topMargin = DensityUtils.dp2px(context, 10);
        slParam.leftMargin = DensityUtils.dp2px(context, 60);
        // The banner is added to StringUtils.gameActivity rather than to the activity passed in,
        // which is only used to inflate it and start the real-name screen.
        StringUtils.gameActivity.addContentView(touristsView, slParam);
    }

    /**
     * Hides rather than removes, so the view stays in the layout. It does nothing if no banner was
     * ever shown.
     */
    public void hideTouristsToast() {
        if (touristsView != null) {
            touristsView.setVisibility(View.GONE);
        }
    }

    //实名认证
    public void getRealName(Activity activity) {
        // The server-themed form when the settings give its images, the SDK's own form otherwise.
        boolean themed = XYSdkPresenter.getSettings(activity) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(activity).realname_auth_icon);
        activity.startActivity(new Intent(activity, themed ? XYNewRealNameActivity.class : XYRealNameActivity.class));
    }

    //获取是否实名认证
    public void getUserStatus(final Context context) {
        // bdVid, design id, token and uid go into the encrypted request built below.
        StringBuilder sb = new StringBuilder();
        sb.append("" + StringUtils.bdVid);
        sb.append("&design_id=" + StringUtils.desginId);
        sb.append("&token=" + XYSdkPresenter.userInfo.token);
        sb.append("&uid=" + XYSdkPresenter.userInfo.id);
        // Called from queryAntiAddictionStatus after antiAddictionLoginType is set, which
        // getGameOnlineTimeInfo below relies on.
        String url = StringUtils.AESencryption(context, sb, "https://www.sdkserver.example/sdkv3/profile/getUserStatus");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(
                new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, context) {

                    // A failure here reports onLoginError, even though queryAntiAddictionStatus
                    // may already have reported success.
                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        super.onError(response);
                        XYLoginCenter.callback.onLoginError("");

                    }

                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedResult encryptedResult = result.result;
                            String resultStr = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                            XY2AccountManagement xy2AccountManagement = new Gson().fromJson(resultStr, XY2AccountManagement.class);
                            // isbang "1" stores the real-name data, sets isRealName, and fetches
                            // the remaining pay amount and online time tips. Any other value only
                            // clears isRealName.
                            if (TextUtils.equals(xy2AccountManagement.isbang, "1")) {
                                StringUtils.realcard = xy2AccountManagement.realcard;
                                StringUtils.realname = xy2AccountManagement.realname;
                                StringUtils.agestatus = xy2AccountManagement.agestatus;
                                StringUtils.isRealName = true;
                                // Both follow-ups check their own settings and may send nothing.
                                getSurPayNum(context, "");
                                getGameOnlineTimeInfo(context);
                            } else {
                                StringUtils.isRealName = false;
                            }

                        } else {
                            XYLoginCenter.callback.onLoginError("");
                        }
                    }
                });

    }

    //获取游戏在线时长相关
    public void getGameOnlineTimeInfo(final Context context) {
        // Logged so the value that decides the request below can be checked.
        LogUtils.info("getGameOnlineTimeInfo 0:" + StringUtils.antiAddictionLoginType);

        // Runs only when the settings enable the minor login limit with nonage_limit_login "1".
        if (XYSdkPresenter.getSettings(context) != null && XYSdkPresenter.getSettings(context).nonage_limit_login.equals("1")) {
            // antiAddictionLoginType is the usertype copied in queryAntiAddictionStatus, and only
            // values 3, 4 and 5 fetch the tips.
            if (StringUtils.antiAddictionLoginType == 3 || StringUtils.antiAddictionLoginType == 4 || StringUtils.antiAddictionLoginType == 5) {
                StringBuilder sb = new StringBuilder();
                sb.append("&token=" + XYSdkPresenter.userInfo.token);
                sb.append("&uid=" + XYSdkPresenter.userInfo.id);
                String url = StringUtils.AESencryption(context, sb, "https://www.sdkserver.example/sdkv3/profile/getGameOnlineTimeInfo");
                Soul.<XYCommonResp<EncryptedResult>>get(url).execute(
                        new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                                new TypeToken<XYCommonResp<EncryptedResult>>() {
                                }, context) {

                            public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                                XYCommonResp<EncryptedResult> result = response.body();
                                if (response.body().isSuccess()) {
                                    EncryptedResult encryptedResult = result.result;
                                    String resultStr = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                                    LogUtils.info("getGameOnlineTimeInfo:" + resultStr);
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(resultStr);
                                        // Only the timeTips text is kept. A parse failure leaves
                                        // the previous value.
                                        StringUtils.timeTips = jsonObject.getString("timeTips");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        }

    }

    //获取游戏剩余支付金额相关
    public void getSurPayNum(final Context context, final String name) {
        // Runs only when nonage_limit_pay is "1". The name argument is not sent.
        if (XYSdkPresenter.getSettings(context) != null && !TextUtils.isEmpty(XYSdkPresenter.getSettings(context).nonage_limit_pay) && XYSdkPresenter.getSettings(context).nonage_limit_pay.equals("1")) {
            StringBuilder sb = new StringBuilder();
            sb.append("&token=" + XYSdkPresenter.userInfo.token);
            sb.append("&uid=" + XYSdkPresenter.userInfo.id);
            String url = StringUtils.AESencryption(context, sb, "https://www.sdkserver.example/sdkv3/profile/getSurPayNum");
            Soul.<XYCommonResp<EncryptedResult>>get(url).execute(
                    new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                            new TypeToken<XYCommonResp<EncryptedResult>>() {
                            }, context) {

                        public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                            XYCommonResp<EncryptedResult> result = response.body();
                            if (response.body().isSuccess()) {
                                EncryptedResult encryptedResult = result.result;
                                String resultStr = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(resultStr);
                                    // Only the payTips text is kept. A parse failure leaves the
                                    // previous value.
                                    StringUtils.payTips = jsonObject.getString("payTips");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }

    }

    //公告：有公告时以弹窗式公告逐条显示
    public void getNotice(final Activity context, final Boolean fromMenu) {
        // No pairs are added, so the encrypted request carries only what AESencryption adds.
        String url = StringUtils.AESencryption(context, new StringBuilder(), "https://www.sdkserver.example/sdkv3/notice/getNotice");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(
                new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, context) {

                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        if (response.body().isSuccess()) {
                            EncryptedResult encryptedResult = response.body().result;
                            LoginGift notices = new Gson().fromJson(StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key), LoginGift.class);
                            // A non-empty list replaces giftList, resets the position and opens
                            // the notice screen. An empty list changes nothing.
                            if (notices.list.size() > 0) {
                                giftList = notices.list;
                                currentPosition = 0;
                                showPublicCenter(context);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server whether this user counts as a paying user for the given source. When errNo
     * is "1", it sends a purchase event to that source's reporter: fixed "1" for Toutiao and
     * Kuaishou, the server's money for UC and Baidu.
     */
    public static void getPayUser(final Context context, String userid, final String from) {
        Random rand = new Random();
        // Only logged. nextInt(30) gives 0 to 29, and % 26 maps 26 to 29 onto 0 to 3, so the value
        // runs from 5 to 30.
        int randomNumber = rand.nextInt(30) % (36 - 10) + 5;
        LogUtils.debug("time = " + randomNumber);

        // The signature is a HashUtils.hash of the uid, app id and aid joined with the text shown,
        // and it is sent in plain text with those values.
        String sign = HashUtils.hash(userid + StringUtils.appid + StringUtils.aid + "");
        // This may fill XYSdkPresenter.userInfo.from, but the request and branch below use the
        // from argument passed in.
        XYLoginCenter.checkChannelLock();
        Soul.<XYCommonResp<PayUser>>get("https://www.sdkserver.example/sdkv3/account/getPayUser")
                .params("uid", userid)
                .params("appid", StringUtils.appid)
                .params("aid", StringUtils.aid)
                .params("from", from)
                .params("sign", sign)
                .execute(new JsonCallback<XYCommonResp<PayUser>>(
                        new TypeToken<XYCommonResp<PayUser>>() {
                        }) {

                    public void onSuccess(Response<XYCommonResp<PayUser>> response) {
                        try {
                            // This endpoint signals a report with errNo "1", unlike the "0"
                            // success code the other calls check.
                            if (response.body().errNo.equals("1")) {
                                if (from.equals("toutiao")) {
                                    LogUtils.debug("上报头条支付数据");
                                    // Toutiao and Kuaishou always get an amount of "1".
                                    ToutiaoReporter.reportPurchase("1");
                                    PayEventReporter.reportPay(context, "", "1", from, "0", false);
                                } else if (from.equals("uc")) {
                                    LogUtils.debug(response.body().result.money + "");
                                    UcReporter.reportPurchase(response.body().result.money);
                                    PayEventReporter.reportPay(context, "", response.body().result.money, from, "0", false);
                                } else if (from.equals("kuaishou")) {
                                    KuaiShouReporter.reportPay("1");
                                    PayEventReporter.reportPay(context, "", "1", from, "0", false);
                                } else if (from.equals("baidu")) {
                                    LogUtils.debug("上报百度支付数据 " + response.body().result.money);
                                    String money = response.body().result.money;
                                    // Baidu gets the money in hundredths. For example, "12.5"
                                    // gives "1250". A non-numeric value throws and is caught
                                    // below, so no event is sent.
                                    BaiduStatsHelper.reportPurchase((int) (100.0 * Double.parseDouble(money)) + "", context, "", money, from, "0", false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /*
     * 获取当前用户信息
     */
    public static XYUserInfo getUser() {
        // Static access to the user set by completeLogin. It is null after logout.
        return currentUser;
    }

    /**
     * Same field as getUser, for callers in this package that hold the instance.
     */
    XYUserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * True from completeLogin until logout. This differs from StringUtils.isLogined, which
     * checkTipsSetting sets later and an anti-addiction block clears.
     */
    public boolean isLogined() {
        return currentUser != null;
    }

    /**
     * Saves the floating ball's position while logged in, then removes the ball when ball_show is
     * "1", and clears the drag flag. Any exception is caught, so a missing ball or settings only
     * skips the rest.
     */
    public static void hideFloatball(Activity activity) {
        if (StringUtils.isLogined) {
            Log.e("", "onPause hideFloatball ");
            try {
                // When the ball exists, the saved spot depends on the drag and half-hidden flags.
                // When it does not, only a half-hidden position is saved.
                if (FloatingBallState.isCreated && XYFloatingItems.get() != null) {
                    int x;
                    int y;
                    // A dragged, half-hidden ball keeps its last coordinates. A dragged, visible
                    // ball snaps to 50 dp from the right edge, 25 dp lower than its current y.
                    if (FloatingBallState.isDragged) {
                        if (FloatingBallState.isHalfHidden) {
                            x = FloatingBallState.lastX;
                            y = FloatingBallState.lastY;
                        } else {
                            // For example, on a 1080 px wide screen at density 3, 50 dp is 150 px,
                            // so x = 930.
                            x = FloatingBallState.getScreenWidth(activity) - DensityUtils.dp2px(activity, 50.0F);
                            y = XYFloatingItems.get().getY() + DensityUtils.dp2px(activity, 25.0F);
                        }
                        XYFloatingItems.setLastLocation(activity, x, y);
                    } else if (FloatingBallState.isHalfHidden) {
                        XYFloatingItems.saveHalfHiddenLocation(activity);
                    } else {
                        // An undragged, visible ball also goes to 50 dp from the right edge, but
                        // keeps its y.
                        x = FloatingBallState.getScreenWidth(activity) - DensityUtils.dp2px(activity, 50.0F);
                        y = XYFloatingItems.get().getY();
                        XYFloatingItems.setLastLocation(activity, x, y);
                    }
                } else if (FloatingBallState.isHalfHidden) {
                    XYFloatingItems.saveHalfHiddenLocation(activity);
                }
                // With ball_show "1", the ball is destroyed here and rebuilt by showFloatball.
                if (XYSdkPresenter.getSettings(activity).ball_show != null
                        && TextUtils.equals(XYSdkPresenter.getSettings(activity).ball_show, "1")) {
                    Log.e("", "hideFloatball  float");
                    if (XYFloatingItems.get() != null) {
                        XYFloatingItems.disappear();
                        XYFloatingItems.destroy();
                    }
                }
                // Cleared so the next pause does not reuse an old drag.
                FloatingBallState.isDragged = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the floating ball 500 ms later, unless it is hidden for good.
     */
    public static void showFloatball(final Activity activity) {
        Log.e("", " onResume mContext is destory?" + activity.isDestroyed());
        // The persisted "hide forever" choice wins over everything else, and nothing is scheduled.
        if ((Boolean) SharedPreferencesUtil.getParam(activity, "isForeverHideFloat", false)) {
            return;
        }
        // new Handler() runs the rebuild on the calling thread's looper. The login state and
        // settings are read when it fires, not when it is scheduled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StringUtils.isLogined) {
                    try {
                        if (XYSdkPresenter.getSettings(activity).ball_show != null
                                && TextUtils.equals(XYSdkPresenter.getSettings(activity).ball_show, "1")
                                && !StringUtils.isHideFloat) {
                            Log.e("", "onResume show float");
                            // Destroying first means only one ball exists after create and
                            // display.
                            XYFloatingItems.destroy();
                            XYFloatingItems.create(activity);
                            XYFloatingItems.display();
                        } else {
                            Log.e("", "onResume show float fail");
                        }
                    } catch (Exception e) {
                        Log.e("", "onResume show float fail");
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
    }

    /**
     * 跳转到帐号管理界面
     */
    public void accountManagement(final Activity activity) {
        activity.startActivity(new Intent(activity, XYAccountManagementActivity.class));

    }

    /**
     * Completes the login with the shared user object, then broadcasts close_all 2, 3 and 7, in
     * that order, on activity_control.
     */
    public void otherLogin(final Context context) {
        completeLogin(context, XYSdkPresenter.userInfo);
        Intent back = new Intent("activity_control");
        back.putExtra("close_all", 2);
        context.sendBroadcast(back);
        back = new Intent("activity_control");
        back.putExtra("close_all", 3);
        context.sendBroadcast(back);
        back = new Intent("activity_control");
        back.putExtra("close_all", 7);
        context.sendBroadcast(back);

    }

    /*注册协议*/
    public void userAgreement(Activity activity, String type) {
        // The type goes into the code extra. The login chain passes "3".
        activity.startActivity(new Intent(activity, XYUserAgreementActivity.class).putExtra("code", type));
    }

    //获取验证码
    public void getDynamic(Activity activity) {
        activity.startActivity(new Intent(activity, XYDynamicPaswActivity.class));
    }

    public void registerLog(Context context, String sign) {
    }

    //滑动验证码
    public void swipCaptcha(Activity activity) {
        activity.startActivity(new Intent(activity, XYSwipCaptchaActivity.class));
    }

    public void dingxiang(Activity activity) {
        activity.startActivity(new Intent(activity, dingxiang.class));
    }

    //打开帮助
    public void getAppHelp(Activity activity, String type) {
        Intent intent = new Intent(activity, XYHelpActivity.class);
        // The type is passed under the extra key "10001".
        intent.putExtra("10001", type);
        activity.startActivity(intent);
    }

    //打开帮助列表
    public void getHelpService(Activity activity) {
        activity.startActivity(new Intent(activity, XYServiceActivity.class));
    }

    //福利中心
    public void getGift(Activity activity) {
        activity.startActivity(new Intent(activity, XYGiftActivity.class));
    }

    public void getPesmisonActivity(Activity activity) {
        Log.e("", "getPesmisonActivity");
        activity.startActivity(new Intent(activity, XYPermisonActivity.class));
    }

    public void getVDownload(Activity activity) {
        new VDownloadDialog(activity).show();
    }

    /**
     * Fetches the VIP customer-service popup settings and lets showThinkMember act on them.
     * whichClick is 1 for the login chain, 2 for a floating-ball tap and 3 to open the service
     * directly. In the login chain, a failure or non-success answer moves on to getLoginGift, so
     * the login popups still follow.
     */
    public void getVipService(final Context context, final int whichClick) {
        StringBuilder sb = new StringBuilder();
        sb.append("&token=" + XYSdkPresenter.userInfo.token);
        sb.append("&uid=" + XYSdkPresenter.userInfo.id);
        // An empty or missing config_id is normalized before it is appended.
        if (XYSdkPresenter.getSettings(context) != null && TextUtils.isEmpty(XYSdkPresenter.getSettings(context).config_id)) {
            XYSdkPresenter.getSettings(context).config_id = "";
        }
        sb.append("&config_id=" + (XYSdkPresenter.getSettings(context) != null ? XYSdkPresenter.getSettings(context).config_id : ""));
        String url = StringUtils.AESencryption(context, sb, "https://www.sdkserver.example/sdkv3/profile/getVipService");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(
                new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, context) {

                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedResult encryptedResult = result.result;
                            String resultStr = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                            LogUtils.debug("vip getVipService xy2VipkfpopBean=" + resultStr);
                            Gson gson = new Gson();
                            // Stored before showThinkMember, which returns at once while this is
                            // null.
                            xy2VipkfpopBean = gson.fromJson(resultStr, XY2VipkfpopBean.class);
                            showThinkMember((Activity) context, whichClick);
                        } else {
                            LogUtils.debug("" + result.msg);
                            // Only the login chain continues to the gift popup. Other callers just
                            // stop.
                            if (whichClick == 1) {
                                getLoginGift(context);
                            }
                        }
                    }

                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        LogUtils.debug("");
                        if (whichClick == 1) {
                            getLoginGift(context);
                        }
                    }

                });
    }

    /**
     * Case 1 shows the VIP popup when vip_kfchat_pop_status is "1", if it is due, and otherwise
     * moves on to the login gift. Case 2 shows it when clickFloatingBall is "1", if it is due.
     * Case 3 opens the VIP service at once. Any other value does nothing.
     */
    public void showThinkMember(Activity activity, int whichClick) {
        if (xy2VipkfpopBean == null) {
            return;
        }
        LogUtils.debug("vip showThinkMember xy2VipkfpopBean=" + xy2VipkfpopBean.clickFloatingBall + "||" + xy2VipkfpopBean.vip_kfchat_pop_status + "||" + xy2VipkfpopBean.vip_kfchat_ball + "||" + whichClick);
        // The string fields are compared with equals, so a missing field in the server answer
        // throws here.
        switch (whichClick) {
            case 1:
                if (xy2VipkfpopBean.vip_kfchat_pop_status.equals("1")) {
                    showThinkMemberIfDue(activity, whichClick);
                } else {
                    getLoginGift(activity);
                }
                break;
            case 2:
                // Case 2 never moves on to the gift popup, whatever the settings say.
                if (xy2VipkfpopBean.clickFloatingBall.equals("1")) {
                    showThinkMemberIfDue(activity, whichClick);
                }
                break;
            case 3:
                // Case 3 skips both the setting and the one-week check.
                startVipService(activity, whichClick);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the VIP service when at least 10080 minutes (7 × 24 × 60) have passed since the minute
     * stored for this user. In the login chain, an earlier showing moves on to the login gift
     * instead.
     */
    private void showThinkMemberIfDue(Activity activity, int whichClick) {
        // The last showing is stored per user as minutes since the epoch. A missing entry reads 0,
        // so the first check is always due.
        int oldTime = (int) SharedPreferencesUtil.getParam(StringUtils.gameActivity, "isShowWXKefu" + XYSdkPresenter.userInfo.id, 0);
        // Minutes since the epoch, about 29 million today, fit in an int. For example, a stored
        // 28000000 and now 28005000 give 5000, which is under 10080, so it is not due.
        int timeDifference = Integer.parseInt(System.currentTimeMillis() / 1000 / 60 + "") - oldTime;
        // 单位为分钟，距上次展示满一周才再次展示
        if (timeDifference >= 10080) {
            LogUtils.debug("vip showThinkMember timeDifference=" + timeDifference);
            startVipService(activity, whichClick);
        } else if (whichClick == 1) {
            getLoginGift(activity);
        }
    }

    /**
     * Picks the landscape or portrait VIP screen from the game activity's current orientation, and
     * passes whichClick as the code extra.
     */
    private void startVipService(Activity activity, int whichClick) {
        // Orientation is read from the game activity and stored in the shared flag before the
        // screen is chosen.
        StringUtils.isLandScape = StringUtils.getOrentaionLandscape(StringUtils.gameActivity);
        Intent intent;
        if (StringUtils.isLandScape) {
            intent = new Intent(activity, XYVIPServiceNewLandActivity.class);
        } else {
            intent = new Intent(activity, XYVIPServiceNew.class);
        }
        intent.putExtra("code", whichClick);
        activity.startActivity(intent);
    }

    //弹窗式公告
    public void showPublicCenter(Activity activity) {
        activity.startActivity(new Intent(activity, XYPublicCenterActivity.class));
    }

    //首页礼包领取状态
    public void getLoginGift(final Context context) {

        // Token and uid go into the encrypted request built below.
        StringBuilder sb = new StringBuilder();
        sb.append("&token=" + XYSdkPresenter.userInfo.token);
        sb.append("&uid=" + XYSdkPresenter.userInfo.id);
        String url = StringUtils.AESencryption(context, sb, "https://www.sdkserver.example/sdkv3/cdk/getLoginGift");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(
                new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, context) {

                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedResult encryptedResult = result.result;
                            String resultStr = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                            LogUtils.debug("vip getLoginGift " + resultStr);
                            Gson gson = new Gson();
                            LoginGift loginGift = gson.fromJson(resultStr, LoginGift.class);
                            // The list is replaced before its size is read, so an empty answer
                            // also clears any earlier items.
                            giftList = loginGift.list;
                            int len = giftList.size();
                            LogUtils.debug("vip getLoginGift giftList.size:" + len);
                            if (len > 0) {
                                LoginGift.MLoginGift gift = giftList.get(0);
                                LogUtils.debug("vip getLoginGift gift:" + gift.toString());
                                // The first item decides the screen: type "1" opens the gift popup
                                // and anything else opens the notice screen.
                                if (gift.type.equals("1")) {
                                    showLoginGift((Activity) context);
                                } else {
                                    showPublicCenter((Activity) context);
                                }
                                // Reset after the screen is started, so it is 0 once the started
                                // screen reads it.
                                currentPosition = 0;
                            }
                        } else {
                            LogUtils.debug("" + result.msg);
                        }
                    }

                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        LogUtils.debug("");
                    }

                });
    }

    //显示首页弹窗礼包
    public void showLoginGift(Activity activity) {
        activity.startActivity(new Intent(activity, XYLoginGiftActivity.class));
    }

    public void isbindphone(Activity activity) {
        activity.startActivity(new Intent(activity, XYIsBindPhoneActivity.class));
    }

    //防沉迷弹窗
    public void showAntiAddictionDialog(Activity activity, int usertype, int logintype, int specLimit, int accumLimit, int unsmzLimitLogin) {
        try {
            // Each limit value goes into its own extra. A failure to start the screen is caught
            // and only logged.
            activity.startActivity(new Intent(activity, XYAntiAddictionActivity.class).putExtra("usertype", usertype)
                    .putExtra("logintype", logintype).putExtra("spec_limit", specLimit).putExtra("accum_limit", accumLimit)
                    .putExtra("unsmz_limit_login", unsmzLimitLogin));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询防沉迷状态，并完成登录回调
    public void queryAntiAddictionStatus(final Context context, String uid, String type, String status, final String accountName) {
        // Status, type and uid go into the encrypted request built below.
        StringBuilder sb = new StringBuilder();
        sb.append("&status=" + status);
        sb.append("&type=" + type);
        sb.append("&uid=" + uid);
        String url = StringUtils.AESencryption(context, sb, "https://www.sdkserver.example/sdkv3/profile/getfcmstatus");
        Soul.<XYCommonResp<EncryptedResult>>get(url).execute(
                new XYJsonCallback<XYCommonResp<EncryptedResult>>(
                        new TypeToken<XYCommonResp<EncryptedResult>>() {
                        }, context) {

                    public void onError(Response<XYCommonResp<EncryptedResult>> response) {
                        XYLoginCenter.callback.onLoginError("");
                    }

                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> result = response.body();
                        if (response.body().isSuccess()) {
                            EncryptedResult encryptedResult = result.result;
                            String resultStr = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);
                            // Stored for later use by reportRoleEntry.
                            antiAddiction = new Gson().fromJson(resultStr, XY2AntiAddiction.class);
                            // close_all 3 tells other SDK screens to close, the same broadcast
                            // tyOrJy and otherLogin send.
                            Intent back = new Intent("activity_control");
                            back.putExtra("close_all", 3);
                            context.sendBroadcast(back);
                            // Copied before getUserStatus so that getGameOnlineTimeInfo reads the
                            // fresh usertype.
                            StringUtils.unsmz_limit_login = antiAddiction.unsmz_limit_login;
                            StringUtils.antiAddictionLoginType = antiAddiction.usertype;
                            // The real-name check is requested in parallel with the success or
                            // block handling below.
                            getUserStatus(context);
                            if (antiAddiction != null && antiAddiction.usertype == 1 && antiAddiction.onlineTimeMi >= 0
                                    && antiAddiction.unsmz_limit_login != 0) {
                                // Guest minutes for the banner are set only in the same case that
                                // reportRoleEntry checks before showing it.
                                StringUtils.touristsTime = "" + antiAddiction.onlineTimeMi;
                            }
                            // If either limit is 1, the login is blocked: the anti-addiction
                            // dialog opens with logintype 2 and no success callback is sent.
                            if (antiAddiction != null && (antiAddiction.spec_limit == 1 || antiAddiction.accum_limit == 1)) {
                                XYLoginCenter.instance().showAntiAddictionDialog(StringUtils.gameActivity, antiAddiction.usertype, 2,
                                        antiAddiction.spec_limit, antiAddiction.accum_limit, antiAddiction.unsmz_limit_login);
                                StringUtils.antiAddictionType = 2;
                                // islimit_loginone marks the case usertype 1 with
                                // unsmz_limit_login 1.
                                if (antiAddiction.usertype == 1 && antiAddiction.unsmz_limit_login == 1) {
                                    StringUtils.islimit_loginone = true;
                                } else {
                                    StringUtils.islimit_loginone = false;
                                }
                                // Undoes the logged-in flag that checkTipsSetting set, so the
                                // floating ball stays hidden.
                                StringUtils.isLogined = false;
                            } else {
                                if (XYLoginCenter.callback != null) {
                                    // Success is delivered 500 ms later on the calling thread's
                                    // looper, with the stored user or the shared one.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            XYLoginCenter.callback.onLoginSuccess(currentUser != null ? currentUser : XYSdkPresenter.userInfo);
                                        }
                                    }, 500);
                                }
                                // Starts the delayed UC-only upload. It returns at once for a null
                                // user.
                                loginMultiple(context, currentUser != null ? currentUser : XYSdkPresenter.userInfo);
                                try {
                                    ToastUtils.show(StringUtils.gameActivity, accountName + "，欢迎登录！", ToastUtils.TYPE_SUCCESS);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The paying-user check uses the same fallback user's id and
                                // source.
                                getPayUser(context,
                                        (currentUser != null ? currentUser : XYSdkPresenter.userInfo).id,
                                        (currentUser != null ? currentUser : XYSdkPresenter.userInfo).from);
                                // loginPending stays true when the login was blocked by the limits
                                // above.
                                loginPending = false;
                            }
                            // After any successful answer, including a blocked one, later logins
                            // no longer count as the first.
                            SharedPreferencesUtil.setParam(context, "isFirstLogin", false);
                        } else {
                            // A non-success answer also ends the login with onLoginError, again
                            // without a null check.
                            XYLoginCenter.callback.onLoginError("");
                        }
                    }
                });
    }

    /**
     * After a random delay, sends the user's id, source and token for UC users only. Other users
     * return without sending anything.
     */
    public void loginMultiple(Context context, XYUserInfo info) {
        // nextInt(10) gives 0 to 9, % 10 keeps it, and + 1 gives a delay of 1 to 10 seconds.
        int delaySeconds = new Random().nextInt(10) % 10 + 1;
        if (info == null) {
            return;
        }
        String from = TextUtils.isEmpty(info.from) ? "" : info.from;
        StringBuilder sb = new StringBuilder();
        sb.append("&uid=" + info.id);
        sb.append("&from=" + from);
        sb.append("&token=" + info.token);
        // The URL is built by YYBAESencryption before the UC check, even when nothing will be
        // sent.
        String url = StringUtils.YYBAESencryption(context, sb, "https://www.sdkserver.example/sdkv3/account/loginMultiple");
        // The task gets the finished URL and the user, and new Handler() runs it on the calling
        // thread's looper.
        if (info.isUC()) {
            new Handler().postDelayed(new UserInfoUploadTask(this, url, info), delaySeconds * 1000);
        }
    }

    /**
     * Sends an SDK-config login report at most once per calendar day. The last send time is stored
     * in preferences.
     */
    public void onDestroy(Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        Calendar now = Calendar.getInstance();
        Calendar lastTime = Calendar.getInstance();
        // A missing stored time comes back as whatever PreferenceUtils defaults to, and an early
        // time makes the check below pass.
        lastTime.setTimeInMillis(PreferenceUtils.getLastTimeOfSDKConfig(applicationContext));
        // 每天最多上报一次
        if (now.get(Calendar.YEAR) > lastTime.get(Calendar.YEAR)
                || now.get(Calendar.YEAR) == lastTime.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) > lastTime.get(Calendar.DAY_OF_YEAR)) {
            // Seconds timestamp, used both to encrypt the payload and as the t parameter.
            String timestamp = System.currentTimeMillis() / 1000 + "";
            String signing = "";
            XYUserInfo info = instance().getCurrentUser();
            try {
                String version = AppInfoUtils.getVersionName(applicationContext);
                String appid = AppInfoUtils.getAppId(applicationContext);
                // Uses the logged-in user's id, or the id saved by saveUserInfo after the user is
                // gone.
                String uid = info != null ? info.id : PreferenceUtils.getUid(applicationContext);
                String oaid = StringUtils.oaid;
                signing = URLEncoder.encode(CipherUtils.encrypt("uid=" + uid + "&ver=" + version + "&appid=" + appid
                        + "&equip=" + StringUtils.imei + "&oaid=" + oaid + "&version=204&package="
                        + applicationContext.getPackageName() + "&is_simulator=" + StringUtils.isSimulatorid
                        + "&wx_user_openid=" + StringUtils.openId + "&xattach=" + StringUtils.xattach + "&gameid="
                        + XYSdkPresenter.gameId + "&etype=android", "", timestamp), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This request sends version "204", where the other requests sign "14.04".
            Soul.<String>get("https://www.sdkserver.example/mgsdk/sdkconfig/logingame?nowap=yes")
                    .params("t", timestamp)
                    .params("o", signing)
                    .params("version", "204")
                    .params("etype", "android")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                        }
                    });
            // The time is stored right after sending, whatever the response, so a failed send is
            // not retried that day.
            PreferenceUtils.setLastTimeOfSDKConfig(applicationContext, System.currentTimeMillis());
        }
    }

    public void setXyOtherLoginCallback(XYOtherLoginCallback xyOtherLoginCallback) {
        this.xyOtherLoginCallback = xyOtherLoginCallback;
    }

    //更改皮肤
    public void loadTheme(Context context, String theme) {
        // "1" or any name containing "default", and "3" to "6", set isXYTheme and are mapped to a
        // theme name, with "3" becoming "lzzxgame". Other values, including null, go to
        // ThemeLoader unchanged and leave isXYTheme as it was.
        if (theme != null && (theme.equals("1") || theme.contains("default"))) {
            isXYTheme = true;
            LogUtils.debug("");
            theme = "";
        } else if (theme != null && theme.equals("3")) {
            isXYTheme = true;
            theme = "lzzxgame";
        } else if (theme != null && theme.equals("4")) {
            isXYTheme = true;
            theme = "";
        } else if (theme != null && theme.equals("5")) {
            isXYTheme = true;
            theme = "";
        } else if (theme != null && theme.equals("6")) {
            isXYTheme = true;
            theme = "";
        }

        // isXYTheme is never set back to false here, so it stays true after any mapped theme.
        ThemeLoader.loadTheme(context, theme);
    }

    /**
     * The plain switch logs out first and does not offer history accounts.
     */
    public void switchAccount(Context context, XYLoginCallback listener) {
        switchAccount(context, listener, false);
    }

    /**
     * force means no logout and history accounts offered, because force is passed on as
     * needHistoryAccount.
     */
    public void switchAccount(Context context, XYLoginCallback listener, boolean force) {
        // Without force, logout runs first so that the next login starts from cleared state.
        if (!force) {
            logout(context);
        }
        // The login check runs on the UI thread of the given context, which must be an Activity.
        switchAccountOnUiThread(context, listener, force);
    }

    /**
     * Decides which login screen to open. With saved accounts and needHistoryAccount, it opens the
     * change-account screen when isChange is true and the auto-login screen otherwise. In every
     * other case it tries one-click login, or opens the main login screen once.
     */
    void realLogin(Context context, List<LoginRecord> accounts, boolean needHistoryAccount, boolean isChange) {
        Log.e("", "realLogin start");
        // An empty or null account list, or needHistoryAccount false, skips the history screens.
        if (accounts == null || accounts.size() <= 0 || !needHistoryAccount) {
            Log.e("", "realLogin tyOrJy:" + StringUtils.isMobile(context) + "||" + StringUtils.isOneClickLogin + "||" + (XYSdkPresenter.getSettings(context) == null || XYSdkPresenter.getSettings(context).autologin.equals("0")));
            // One-click login needs isMobile true, the one-click flag and settings whose autologin
            // is not "0".
            if (StringUtils.isMobile(context) && StringUtils.isOneClickLogin && XYSdkPresenter.getSettings(context) != null && !XYSdkPresenter.getSettings(context).autologin.equals("0")) {
                StringUtils.openisclick(context, "1", "", "OneclickLogin", "1");
                tyOrJy(context, false);
            } else {
                // isOpening blocks a second login screen while it is true. This method only sets
                // it, never clears it.
                if (instance().isOpening) {
                    Log.e("", "realLogin isOpening");
                    return;
                }
                // Set before starting the screen, so a repeat call returns early.
                instance().isOpening = true;
                context.startActivity(new Intent(context, XYLoginThemeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Log.e("", "realLogin start XYLoginThemeActivity");
            }
        } else {
            //有历史账号时显示快速登陆界面
            Intent intent;
            // isChange picks the change-account screen over the auto-login screen.
            if (isChange) {
                Log.e("", "realLogin XYChangeAccountActivity");
                intent = new Intent(context, XYChangeAccountActivity.class);
            } else {
                Log.e("", "realLogin XYAutoLoginActivity");
                intent = new Intent(context, XYAutoLoginActivity.class);
            }
            context.startActivity(intent);
            // Marks that a history login screen was shown.
            StringUtils.isHadHistoryAccount = true;
        }
    }

    /**
     * Opens the screen for the configured one-click mode: "1" opens XYEmptyActivity and "2" the
     * login screen. Any other value opens nothing.
     */
    public void tyOrJy(Context context, boolean isFinish) {
        try {
            // Missing settings throw here and are caught below, so no screen opens.
            if (XYSdkPresenter.getSettings(context).autologin.equals("1")) {
                context.startActivity(new Intent(context, XYEmptyActivity.class));
            } else if (XYSdkPresenter.getSettings(context).autologin.equals("2")) {
                // No second one-click provider is built in: "2" opens the login screen.
                context.startActivity(new Intent(context, XYLoginThemeActivity.class));
            }
            // With isFinish, the calling activity closes and close_all 3 is broadcast to the other
            // SDK screens.
            if (isFinish) {
                ((Activity) context).finish();
                Intent intent = new Intent("activity_control");
                intent.putExtra("close_all", 3);
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
