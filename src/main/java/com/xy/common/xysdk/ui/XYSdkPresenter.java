/*
 * Static entry point that a game's Application and activities call through their lifecycle, with
 * every piece of state held in static fields that all activities share. The Boolean overload of
 * init reads app identity, fetches an encrypted remote config on a worker thread while waiting at
 * most 3 s, may replace the aid channel value with one from an attribution library, and starts
 * statistics. onCreate starts crash reporting, the OAID lookup and the permission check, and the
 * outcome of that check leads to initAfterPermission. That step starts reporters, the network
 * check, the settings and captcha-image requests, the periodic plugin check and the migration of
 * saved accounts. The parsed settings then choose the theme, risk-control setup, pop-up triggers
 * and auto-login, while XYLoginCenter, XYPayCenter and OneClickLoginHelper do the actual work.
 */
package com.xy.common.xysdk.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.AccountLoadCallback;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.DownloadTask;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.RiskVerifier;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.ChannelConfig2;
import com.xy.common.xysdk.data.XY2Config;
import com.xy.common.xysdk.data.XY2Pics;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYAccount;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.data.XYTheme;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.util.AppInfoUtils;
import com.xy.common.xysdk.util.BaiduStatsHelper;
import com.xy.common.xysdk.util.DensityUtils;
import com.xy.common.xysdk.util.DeviceUtil;
import com.xy.common.xysdk.util.GdtChannelReader;
import com.xy.common.xysdk.util.GdtReporter;
import com.xy.common.xysdk.util.KuaiShouReporter;
import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.OaidUtil;
import com.xy.common.xysdk.util.PackageUtil;
import com.xy.common.xysdk.util.PermissionRequester;
import com.xy.common.xysdk.util.PermissionTimer;
import com.xy.common.xysdk.util.PreferenceUtils;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.SharedPreferencesUtil;
import com.xy.common.xysdk.util.SimulatorChecker;
import com.xy.common.xysdk.util.SpHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.common.xysdk.util.ToutiaoReporter;
import com.xy.common.xysdk.util.UcReporter;
import com.xy.common.xysdk.util.ViewStyleUtils;
import com.xy.common.xysdk.widget.AccountStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import okhttp3.Response;
import com.ys.scanner.app.PluginScanner;
import com.ys.floatingitem.FloatingItemChecker;
import com.ys.soul.Soul;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * xysdk 为activity提供的相对于XYLoginCenter更浅显易懂的接口
 */
public class XYSdkPresenter {

    /**
     * Set by the three-argument init; the Boolean init passes "" here, and checkUpdate sends this
     * value.
     */
    public static String gameType;

    /**
     * Set by init and read later by the config request, role reports, payment and the risk-control
     * lookup in the settings response.
     */
    public static String gameId;

    public static boolean isCheckUpdate = true;

    /**
     * Filled only by a successful getVerifyCodeImages response; it stays null until then.
     */
    public static XY2Pics verifyCodeImages;

    public static final int FLAG_SCANQCODE = 20109;

    /**
     * One ActivityControlReceiver per activity, keyed by activity.toString(); onCreate adds the
     * entry and onDestroy unregisters and removes it under the same key.
     */
    private static final Map<String, BroadcastReceiver> receivers = new HashMap<String, BroadcastReceiver>();

    /**
     * Written by the settings response or setSettings; getSettings starts a fetch when it is null,
     * and autoLogin and initShowWindow read its fields directly.
     */
    private static XY2Settings settings;
    /**
     * 存放账号信息
     */
    public static XYUserInfo userInfo;
    /**
     * 是否扫码登录;
     */
    public static boolean isPCLogin = false;
    public static boolean isOtherLogin = false;
    public static boolean isFirstOtherLogin = true;
    /*
     * 重力感应器对象
     */
    static SensorManager sensorManager;
    /*
     * 加速度传感器；
     */
    static Sensor accelerometer;


    /**
     * Request code for READ_PHONE_STATE; onRequestPermissionsResult matches it to run
     * initAfterPermission.
     */
    public static final int XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0x00001001;

    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 0x00001002;

    public static final int XYYOU_PERMISSIONS_REQUEST_INSTALL_STORAGE = 0x00001003;

    public static final int XYYOU_PERMISSIONS_REQUEST_OR_CODE_LOGIN = 0x00001006;

    public static final int XYYOU_PERMISSIONS_REQUEST_READE_EXTERNAL_STORAGE = 0x00001007;

    public static final int XYYOU_PERMISSIONS_REQUEST_READE_EXTERNAL_STORAGE_SAVEDATA = 0x00001008;

    public static final int XYYOU_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_SAVEDATA = 0x00001009;

    public static final int XYYOU_PERMISSIONS_REQUEST_GROUP_STORAGE_SAVEDATA = 0x00001010;

    /**
     * Number of started activities that have not stopped yet; a change from 0 to 1 or from 1 to 0
     * marks the app going to the foreground or the background.
     */
    private static int activityCount = 0;

    /**
     * Toggled by showNotice so that calls alternate between showing the notice and starting login.
     */
    private static boolean noticeShown;

    /**
     * Default true; only the Boolean init changes it, and onCreate starts crash reporting only
     * when it is true.
     */
    private static boolean crashReportEnabled = true;

    public static boolean isPermissionExplain = true;

    /**
     * When false, checkPermissions and requestPhoneStatePermission skip the READ_PHONE_STATE
     * request and go straight to initAfterPermission.
     */
    public static boolean isRequestImeiPermission = true;
    public static boolean isRequestWriteStoragePermission = true;

    /**
     * subQdEnabled and subQdLevel are set together by setSubQdLevel and read only by
     * updateRoleGrade.
     */
    private static boolean subQdEnabled = false;

    private static int subQdLevel = 0;

    /**
     * The single plugin-check timer; timer() cancels the previous one before it schedules a new
     * one, and onDestroy cancels it.
     */
    private static Timer timer;

    /**
     * Request code for the overlay-permission settings screen opened by
     * requestAlertWindowPermission.
     */
    public static final int REQUEST_ALERT_WINDOW_PERMISSION = 0x110;

    /**
     * Stored by showUserAgrement and handed on only when the network check of type "2" finds a
     * connection.
     */
    private static XY2UserAgreementCallback userAgreementCallback;

    /**
     * Assigned by fetchSdkConfig; it stays null while the request is pending or when it failed,
     * and every later use checks for null first.
     */
    public static XY2Config config;

    /**
     * Becomes true after a successful settings response and makes fetchSdkSettings return at once;
     * getSettings clears it when no settings are held.
     */
    public static boolean isSdkSettings = false;

    /**
     * Count of 1, released only in the finally block of fetchSdkConfig. It is never reset, so only
     * the first fetch can block init, for 3 s at most. Later fetches count down a latch that is
     * already at zero, which does nothing.
     */
    private static CountDownLatch configLatch = new CountDownLatch(1);


    public static void setUpdateCallBack(XYUpdateCallback xyUpdateCallback) {
        // The callback is kept in XYPayCenter, not here.
        XYPayCenter.instance().xyUpdateCallback = xyUpdateCallback;
    }


    /**
     * Example: setSubQdLevel(true, 30) makes updateRoleGrade report grade "35" and skip grade
     * "29.5".
     */
    public static void setSubQdLevel(boolean open, int level) {
        subQdEnabled = open;
        subQdLevel = level;
    }

    /**
     * sdk初始化
     *
     * @param gameId
     */
    public static void init(Application application, String gameId, Boolean crashReportEnabled) {

        XYSdkPresenter.crashReportEnabled = crashReportEnabled;
        try {
            // Both memory figures are stored as strings and later sent as total_memory and
            // run_memory in the config request; if either call throws, the earlier values stay.
            StringUtils.total_memory = String.valueOf(StringUtils.getTotalMemory(application));
            StringUtils.run_memory = String.valueOf(StringUtils.getAvailMemory(application));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Sets gameId, appid, aid and channelLock before the config thread starts, because
        // fetchSdkConfig sends those fields; gameType becomes "" on this path.
        init(application, gameId, "");

        // Soul is set up before the worker thread below, since fetchSdkConfig sends its request
        // through Soul.get.
        Soul.init(application,false);

        // The callbacks count started activities to detect when the whole app enters or leaves the
        // foreground.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Checks the count before the increment below, so only the first start after all
                // activities stopped reports "1". The id and token are read from userInfo, not
                // from the object that getUser returns.
                if (activityCount == 0) {
                    if (XYLoginCenter.getUser() != null) {

                        StringUtils.gameonlineout(activity, "1", userInfo.id, userInfo.token, false);
                    }

                }
                // Example: activity A starts (0 → 1, reports "1"), then B starts before A stops (1
                // → 2, no report).
                activityCount++;

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Decrements before the check, so an activity switch that goes 2 → 1 reports
                // nothing, while the last stop (1 → 0) reports "0".
                activityCount--;

                if (activityCount == 0) {
                    if (XYLoginCenter.getUser() != null) {

                        // Passes false as the last argument, while onDestroy passes true for the
                        // same "0" report.
                        StringUtils.gameonlineout(activity, "0", userInfo.id, userInfo.token, false);
                    }

                }

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });


        // The request does network I/O, so it runs on a worker thread. The calling thread then
        // waits on configLatch, so init returns once the request succeeds or fails, or after 3 s
        // at most, so a stalled network does not hold the app's start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchSdkConfig(application);
            }
        }).start();

        try {
            // The boolean result of await is ignored; the null check on config below decides, and
            // an interrupt also continues here.
            configLatch.await(3, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
           e.printStackTrace();
        }
        // config stays null when the request failed or has not answered in time. In that case no
        // channel override and no statistics setup happen during init.
        if (XYSdkPresenter.config != null) {
            // The TT, KS and GDT branches require different channelLock values, so at most one of
            // them runs, and each one only replaces an aid that is still "0".
            if (TextUtils.equals("TT", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid) && XYSdkPresenter.config.isTappname() && XYSdkPresenter.config.isTappid()) {
                boolean appLinkFound = false;

                try {
                    // Probing for the class by name lets an app built without the Hume library
                    // skip the call instead of failing with NoClassDefFoundError when HumeSDK is
                    // first used.
                    Class.forName("com.bytedance.hume.readapk.HumeSDK");
                    appLinkFound = true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                if (appLinkFound) {
                    String humeChannel = "";
                    try {
                        humeChannel = HumeSDK.getChannel(application);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("xysdk", "HumeSDK channel = " + humeChannel);
                    // Only a non-empty, all-digit channel replaces aid: "12345" replaces "0",
                    // while "" or "ab12" leaves "0". The emptiness check is needed because
                    // TextUtils.isDigitsOnly("") returns true.
                    if (!TextUtils.isEmpty(humeChannel) && TextUtils.isDigitsOnly(humeChannel)) {
                        StringUtils.aid = humeChannel;

                    }
                }
            }


            // Same pattern as the TT branch, using the Kuaishou TurboHelper library for channel
            // "KS".
            if (TextUtils.equals("KS", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid) && XYSdkPresenter.config.isKappid() && XYSdkPresenter.config.isKappname()) {

                boolean ksFound = false;
                try {
                    // Same class probe as for HumeSDK, so builds without TurboHelper skip the
                    // call.
                    Class.forName("com.kwai.monitor.payload.TurboHelper");
                    ksFound = true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (ksFound) {
                    String turboChannel = "";
                    try {
                        turboChannel = TurboHelper.getChannel(application);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    Log.e("xysdk", "TurboHelper channel = " + turboChannel);
                    if (!TextUtils.isEmpty(turboChannel) && TextUtils.isDigitsOnly(turboChannel)) {
                        StringUtils.aid = turboChannel;
                    }
                }
            }

            if (TextUtils.equals("GDT", StringUtils.channelLock) && TextUtils.equals("0", StringUtils.aid) && XYSdkPresenter.config.isGDTAppid() && XYSdkPresenter.config.isGDTAppname()) {

                // GdtChannelReader belongs to this SDK's own util package, so no class probe is
                // done before the call.
                String gdtChannelSDK = GdtChannelReader.getChannel(application);


                Log.e("xysdk", "gdtchannelSDK channel = " + gdtChannelSDK);

                if (!TextUtils.isEmpty(gdtChannelSDK) && TextUtils.isDigitsOnly(gdtChannelSDK)) {
                    StringUtils.aid = gdtChannelSDK;
                }
            }

            // UC, Baidu and Baidu-soso setup depend only on the config flags and not on
            // channelLock, so more than one of them can start.
            if (XYSdkPresenter.config.isUCAppid() && XYSdkPresenter.config.isUCAppname()) {
                UcReporter.init(application, XYSdkPresenter.config.ucappid, XYSdkPresenter.config.ucappname);
                UcReporter.reportLaunch();
            }

            if (XYSdkPresenter.config.isBaiduAppid() && XYSdkPresenter.config.isBaiduAppname()) {
                LogUtils.d("上报百度 init");

                // baiduappid must hold a numeric string, because it is parsed to a long here.
                BaiduStatsHelper.initStatistics(application, Long.parseLong(config.baiduappid), XYSdkPresenter.config.baiduappname);
            }
            if (XYSdkPresenter.config.isBaidusosoAppid() && XYSdkPresenter.config.isBaidusosoAppname()) {
                LogUtils.d("上报百度凤巢 init");

                // The second Baidu account goes through the same helper with the soso ids, so
                // initStatistics may run twice.
                BaiduStatsHelper.initStatistics(application, Long.parseLong(config.baidusosoappid), XYSdkPresenter.config.baidusosoappname);
            }

        }

    }


    /**
     * SDK初始化
     *
     * @param gameId
     */
    public static void init(Application application, String gameId, String gameType) {
        XYSdkPresenter.gameId = gameId;
        XYSdkPresenter.gameType = gameType;
        try {

            // A NameNotFoundException from any of these calls skips the assignments after it,
            // which then keep their earlier values.
            StringUtils.appVersionName = DeviceUtil.getVersionName(application);

            StringUtils.appid = AppInfoUtils.getAppId(application);
            // This manifest aid is the "0" that the channel override in the Boolean init compares
            // against.
            StringUtils.aid = AppInfoUtils.getAid(application);

            StringUtils.channelLock = AppInfoUtils.getChannelLock(application);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static void initOaid(Activity activity) {
        try {
            // The cached OAID from SpHelper is tried first, and a new request is made only when
            // the cache is empty and the API level is 28 or higher.
            StringUtils.oaid = SpHelper.getOaid(activity.getApplicationContext());
            LogUtils.d("======oaid" + StringUtils.oaid);
            if (TextUtils.isEmpty(StringUtils.oaid) && Build.VERSION.SDK_INT >= 28) {
                OaidUtil.requestOaid(activity, new OaidUtil.OaidCallback() {
                    @Override
                    public void onOaidLoaded(String oaid) {
                        // The value is cached with SpHelper so the next start finds it. The config
                        // request sent during init usually runs before this, so it carries
                        // whatever StringUtils.oaid held at that time.
                        StringUtils.oaid = oaid;

                        LogUtils.d("===oaid" + oaid);
                        SpHelper.setOaid(activity, oaid);
                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    static void requestPhoneStatePermission(Activity activity) {
        // Both the granted and the denied callback call initAfterPermission, so denying the
        // permission does not stop SDK start-up.
        if (isRequestImeiPermission)
            PermissionRequester.getInstance().requestPermission(activity, Manifest.permission.READ_PHONE_STATE, XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE, new AccountLoadCallback() {
                @Override
                public void onSuccess(String errorMsg) {

                    //授予
                    initAfterPermission(activity);


                }

                @Override
                public void onFailure(int errCode, String errorMsg) {
                    //拒绝
                    initAfterPermission(activity);


                }


            });
        else {
            initAfterPermission(activity);
        }
    }

    /**
     * 初始化配置
     */
    private static void fetchSdkConfig(Application application) {
        // Called on a worker thread, both from init and from the retry in checkNetworkAndInit,
        // because it uses the blocking execute() call.
        StringBuilder builder = new StringBuilder();
        try {
            // Every parameter starts with "&", for example "&bd_vid=..&design_id=..". The whole
            // string and the endpoint go to StringUtils.AESencryption, and its result is the
            // request that Soul.get uses.
            builder.append("&bd_vid=" + StringUtils.bdVid);
            builder.append("&design_id=" + StringUtils.desginId);
            builder.append("&aid=" + StringUtils.aid);
            builder.append("&appid=" + StringUtils.appid);
            builder.append("&version=" + "14.04");
            builder.append("&package=" + PackageUtil.getPackageName(application));
            builder.append("&packageVersion=" + PackageUtil.getPackageVersion(application));
            builder.append("&gameid=" + gameId);
            builder.append("&etype=android");
            builder.append("&oaid=" + StringUtils.oaid);
            builder.append("&total_memory=" + StringUtils.total_memory);
            builder.append("&run_memory=" + StringUtils.run_memory);
            builder.append("&is_simulator=" + StringUtils.isSimulatorid);
            builder.append("&xattach=" + StringUtils.xattach);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The same parameter string is encrypted against this endpoint and, further down,
            // against the package-id endpoint.
            String params = StringUtils.AESencryption(builder.toString(), "https://api.gamesdk.example/sdkv3/sdkinit/sdkConfig");

            Response response = Soul.get(params).execute();

            // The body must be JSON whose "result" object holds "o" and "t"; AESdecrypt turns
            // these into the config JSON. A missing "result" throws in the catch below, and config
            // stays null.
            final JSONObject res = new JSONObject(response.body().string());

            final JSONObject result = res.optJSONObject("result");
            Gson gson = new Gson();
            String configJson = StringUtils.AESdecrypt(result.optString("o"), result.optString("t"));

            LogUtils.i("config info:" + configJson);
            // config is written before the countDown in the finally block, so init sees the value
            // once its await returns.
            config = gson.fromJson(configJson, XY2Config.class);

            // The second request runs only when the config has both GDT flags set.
            if (config.isGDTAppid() && config.isGDTAppname()) {

                String packid = "";


                try {
                    String url = StringUtils.AESencryption(builder.toString(), "https://api.gamesdk.example/sdkv3/sdkinit/getQudaoPackageId");

                    Response response2 = Soul.get(url).execute();

                    final JSONObject res2 = new JSONObject(response2.body().string());

                    final JSONObject result2 = res2.optJSONObject("result");

                    String packageJson = StringUtils.AESdecrypt(result2.optString("o"), result2.optString("t"));


                    JSONObject rmsg2 = new JSONObject(packageJson);

                    packid = rmsg2.optString("package_id");

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed package-id request still reaches setGDT with the config ids and an
                    // empty package id.
                    packid = "";
                }


                // initAfterPermission later passes XYPayCenter's gdtId, gdtSec and gdtPackage_id
                // to GdtReporter, and isGDT checks gdtId and gdtSec.
                XYPayCenter.instance().setGDT(config.gdtappid, config.gdtappname, packid);

            }


        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Releasing the latch in finally ends init's wait as soon as the request fails,
            // instead of after the 3 s timeout.
            configLatch.countDown();
        }


    }

    /**
     * 请求settings配置
     *
     * @param context
     */
    private static void fetchSdkSettings(final Context context) {
        // Once a response has succeeded, repeat calls do nothing; two calls made before the first
        // success both send requests.
        if (isSdkSettings) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        StringUtils.imei = PreferenceUtils.getIMEI(context);
        String url = StringUtils.AESencryption(context, builder, "https://api.gamesdk.example/sdkv3/sdkinit/sdkSettings");
        LogUtils.d("sdkSettings = " + url);
        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, context) {
            @Override
            public void onError(com.ys.soul.model.Response<XYCommonResp<EncryptedResult>> response) {
                // On every outcome the theme is settled and XYPayCenter.initConfig runs.
                // OneClickLoginHelper's init latch is released here and on a non-success response;
                // after a successful parse autoLogin handles it.
                super.onError(response);

                OneClickLoginHelper.getInstance().releaseInitLatch();

                // The default theme "xy3default" is loaded only when XYLoginCenter has no theme
                // set through isXYTheme.
                if (!XYLoginCenter.instance().isXYTheme) {

                    XYLoginCenter.instance().loadTheme(context, "xy3default");

                }
                XYPayCenter.instance().initConfig((Activity) context, gameId);

            }


            @Override
            public void onSuccess(com.ys.soul.model.Response<XYCommonResp<EncryptedResult>> response) {


                XYCommonResp<EncryptedResult> resp = response.body();


                // isSdkSettings is set before the decryption and parsing below, so it stays true
                // even if they fail.
                if (response.body().isSuccess()) {
                    isSdkSettings = true;
                    EncryptedResult encryptedResult = resp.result;
                    String result = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);

                    LogUtils.d("sdkSettings 1: " + result);
                    Gson gson = new Gson();

                    settings = gson.fromJson(result, XY2Settings.class);

                    if (!XYLoginCenter.instance().isXYTheme) {

                        // When parsing gives no settings, loadTheme receives null.
                        XYLoginCenter.instance().loadTheme(context, settings != null ? settings.XYTheme : null);

                    }


                    // Risk control starts only when the status is "1" and the platform is
                    // "shumei"; any other combination skips RiskVerifier entirely.
                    if (settings != null && TextUtils.equals("1", settings.risk_control_status) && TextUtils.equals("shumei", settings.risk_control_plat)) {
                        String orgnization = "";
                        String rsa_pub = "";
                        String risk_control_app_ext = "default";
                        try {
                            // If risk_control_ext is not valid JSON, both orgnization and rsa_pub
                            // stay "".
                            orgnization = new JSONObject(settings.risk_control_ext).optString("orgnization");
                            rsa_pub = new JSONObject(settings.risk_control_ext).optString("android_public_key");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // risk_control_app_ext is read by gameId: with {"1001":"abc"}, gameId
                            // "1001" gives "abc", while gameId "1002" throws in getString and
                            // keeps "default".
                            risk_control_app_ext = new JSONObject(settings.risk_control_app_ext).getString(gameId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        RiskVerifier.getInstance().init(context, orgnization, risk_control_app_ext, rsa_pub);


                    }

                    // The pop-up trigger flags are set before autoLogin can start a pre-login.
                    XYSdkPresenter.initShowWindow();

                    XYSdkPresenter.autoLogin((Activity) context);

                    try {

                        // Example: a stored agreement version "2" and a server version "3" with
                        // agreementSet "1" set isNewUserAgreem to true; with no stored version it
                        // is left unchanged, and this code never sets it back to false.
                        if (settings != null && settings.agreementSet != null && !settings.agreementSet.equals("0") && !TextUtils.isEmpty(PreferenceUtils.getAgreementVersion(context)) && settings.agreementVersion != null && !PreferenceUtils.getAgreementVersion(context).equals(settings.agreementVersion)) {

                            StringUtils.isNewUserAgreem = true;
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {


                    // A response that reports failure leaves isSdkSettings false and settings
                    // unchanged, so a later fetch is still allowed.
                    if (!XYLoginCenter.instance().isXYTheme) {

                        XYLoginCenter.instance().loadTheme(context, "xy3default");

                    }


                    OneClickLoginHelper.getInstance().releaseInitLatch();

                }

                // Runs after either branch of the success callback, as it does in onError.
                XYPayCenter.instance().initConfig((Activity) context, gameId);

            }
        });

    }

    private static void initAfterPermission(final Activity activity) {
        StringBuilder builder = new StringBuilder();

        // The blackApp request uses an empty builder, so its parameters come only from what
        // AESencryption adds with the context.
        String url = StringUtils.AESencryption(activity, builder, "https://api.gamesdk.example/sdkv3/sdkinit/blackApp");
        PluginScanner.instance().init(activity, true, url);


        // checkSimulator sets StringUtils.isSimulator, which onStart reads to decide whether to
        // register the shake listener.
        checkSimulator(activity);
        // The reporters start only if the config arrived during init's wait; when the config comes
        // later from the retry thread, none of these reporters are started on this path.
        if (config != null) {
            if (config.isTappid() && config.isTappname()) {
                // The third argument joins appid and aid: appid "12" and aid "345" give "12345".
                ToutiaoReporter.init(activity, config.tappid, StringUtils.appid + StringUtils.aid);
            }

            if (XYSdkPresenter.isGDT()) {
                GdtReporter.init(activity, XYPayCenter.instance().gdtId, XYPayCenter.instance().gdtSec, XYPayCenter.instance().gdtPackage_id);
            }
            if (XYSdkPresenter.config.isKappid() && XYSdkPresenter.config.isKappname()) {
                KuaiShouReporter.init(activity, config.kappid, config.kappname);
            }

            if (XYSdkPresenter.config != null) {
                if (XYSdkPresenter.config.isBaiduAppid() && XYSdkPresenter.config.isBaiduAppname()){
                    // Both Baidu accounts call the same applyPrivacySettings, so it runs twice
                    // when both are configured.
                    BaiduStatsHelper.applyPrivacySettings();
                }
                if (XYSdkPresenter.config.isBaidusosoAppid() && XYSdkPresenter.config.isBaidusosoAppname()){
                    BaiduStatsHelper.applyPrivacySettings();
                }
            }
        }

        // Type "1" starts the settings request, the captcha-image request and, if needed, a config
        // retry, or shows the offline dialog.
        checkNetworkAndInit(activity, "1");

        XYLoginCenter.instance().init(activity);
        // Starts the plugin check, which first runs 100 ms from now and then every 60 s.
        timer(activity);
        // Each account from the old preference list is saved to AccountStore as a LoginRecord with
        // the current time, and the list is then cleared, so the migration happens once per stored
        // list.
        ArrayList<XYAccount> list = PreferenceUtils.getAccountList(activity);
        if (list != null && list.size() > 0) {
            for (XYAccount model : list) {
                LoginRecord record = new LoginRecord(model.account, model.password, System.currentTimeMillis(), "", "", "0");
                AccountStore store = new AccountStore(activity);
                store.save(record);
            }
        }
        PreferenceUtils.setAccountList(activity, new ArrayList<XYAccount>());


    }



    /**
     * 检查网络状况
     *
     * @param activity
     */
    private static void checkNetworkAndInit(final Activity activity, final String type) {
        // With no network, a modal dialog offers to exit or retry, and nothing else in start-up
        // runs until the retry finds a connection.
        if (!StringUtils.isNetworkConnected(activity)) {
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();

            // Channels whose name contains "liuyan" get a 450 × 370 dp window in landscape; other
            // cases keep the default size.
            if (ChannelConfig2.channelName.contains("liuyan")) {
                if (DeviceUtil.isLandscape(activity)) {

                    dialog.getWindow().setLayout(DensityUtils.dp2px(activity, 450), DensityUtils.dp2px(activity, 370));
                }

            }
            dialog.setCancelable(false);
            dialog.setContentView(ResourceHelper.getResourceId(activity, "layout", "xyyou_dialog_select"));
            RelativeLayout rl_dialog_back = dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "rl_dialog_back"));
            RelativeLayout xyyou_lly_content_dialog = dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_lly_content_dialog"));
            TextView tv_content = dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_tv_content_dialog"));


            TextView tv_ok = dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_tv_ok_dialog"));
            TextView tv_cancel = dialog.getWindow().findViewById(ResourceHelper.getResourceId(activity, "id", "xyyou_tv_cancel_dialog"));

            tv_ok.setText("退出");
            tv_cancel.setText("重连");

            // Portrait on a "liuyan" channel uses an empty background name; every other case uses
            // the big dialog image.
            String xyyou_bigdialogbackground = "xyyou2_bigdialogbackground.png";
            if (ChannelConfig2.channelName.contains("liuyan")) {
                if (!DeviceUtil.isLandscape(activity)) {
                    xyyou_bigdialogbackground = "";
                }

            }

            if (ChannelConfig2.channelName.contains("liuyan")) {
                if (DeviceUtil.isLandscape(activity)) {

                    ViewStyleUtils.setViewSizeAndBackground(activity, rl_dialog_back, 450, 370, xyyou_bigdialogbackground);
                    // Landscape "liuyan" uses a transparent content background; all other cases
                    // use XYTheme.backgroundColor.
                    xyyou_lly_content_dialog.setBackground(ViewStyleUtils.createViewDrawable(activity, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.transparent, XYTheme.UIRadius));
                } else {
                    ViewStyleUtils.setViewSizeAndBackground(activity, rl_dialog_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, xyyou_bigdialogbackground);
                    xyyou_lly_content_dialog.setBackground(ViewStyleUtils.createViewDrawable(activity, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
                }

            } else {
                ViewStyleUtils.setViewSizeAndBackground(activity, rl_dialog_back, XYTheme.bigdialogbackgroundColorWidth, XYTheme.bigdialogbackgroundColorHeight, xyyou_bigdialogbackground);
                xyyou_lly_content_dialog.setBackground(ViewStyleUtils.createViewDrawable(activity, xyyou_lly_content_dialog, XYTheme.systemWidth, XYTheme.systemHeight, XYTheme.backgroundColor, XYTheme.UIRadius));
            }


            LogUtils.d("======checkNet XYTheme.bigdialogbackgroundColorWidth:" + XYTheme.bigdialogbackgroundColorWidth + "XYTheme.bigdialogbackgroundColorHeight:" + XYTheme.bigdialogbackgroundColorHeight);


            ViewStyleUtils.setTextStyle(tv_cancel, XYTheme.buttonSize, XYTheme.buttonColor);


            tv_cancel.setBackground(ViewStyleUtils.createViewDrawable(activity, tv_cancel, 0, 0, XYTheme.mainColor, XYTheme.UIRadius));
            tv_ok.setBackground(ViewStyleUtils.createCornerDrawable(activity, 1, XYTheme.mainColor, "", XYTheme.UIRadius));
            ViewStyleUtils.setTextStyle(tv_ok, XYTheme.buttonSize, XYTheme.mainColor);
            tv_content.setText("网络断开，请打开网络");
            ViewStyleUtils.setTextStyle(tv_content, XYTheme.loginTipSize, XYTheme.primaryColor);
            // The retry button (text "重连") dismisses the dialog and repeats the whole check with
            // the same type, so while offline each press opens a new dialog.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    checkNetworkAndInit(activity, type);
                }
            });

            // The exit button (text "退出") finishes the activity and then ends the process with
            // System.exit(0).
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    activity.finish();
                    System.exit(0);

                }
            });


        } else {

            // Any type other than "1" or "2" does nothing once the network is up.
            if (type.equals("1")) {
                fetchSdkSettings(activity);
                getVerifyCodeImages(activity);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The retry runs only while config is still null, for example when init's
                        // 3 s wait ran out; the countDown at its end does nothing because the
                        // latch is already at zero.
                        if (config == null) {
                            fetchSdkConfig(activity.getApplication());
                        }
                    }
                }).start();


            } else if (type.equals("2")) {
                // Type "2" comes from showUserAgrement and uses the callback that showUserAgrement
                // stored.
                StringUtils.showUserAgrement(activity, userAgreementCallback);
            }
        }
    }


    public static void showUserAgreementPrivac(Activity activity, String code) {
        Log.e("XYSDK", "XYUserAgreementPrivacyActivity");
        Intent intent = new Intent(activity, XYUserAgreementPrivacyActivity.class);

        // The "code" extra tells XYUserAgreementPrivacyActivity what to show; the overload below
        // always sends "1".
        intent.putExtra("code", code);
        activity.startActivity(intent);
    }

    public static void showUserAgreementPrivac(Activity activity) {
        Log.e("XYSDK", "XYUserAgreementPrivacyActivity");
        Intent intent = new Intent(activity, XYUserAgreementPrivacyActivity.class);

        intent.putExtra("code", "1");
        activity.startActivity(intent);
    }


    /**
     * 魅族手机且 Android 6.0 以上时，检测悬浮窗权限是否获取，未获取则跳转申请
     */
    public static void getFloatBallPermsion(Activity activity) {
        String manufacturer = Build.MANUFACTURER;
        // Lowercasing lets "Meizu" and "MEIZU" match the case below; other makers fall through to
        // default and nothing happens.
        manufacturer = manufacturer.toLowerCase();// 手机厂商
        switch (manufacturer) {
            case "meizu": {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean canDrawOverlays = Settings.canDrawOverlays(activity);

                    if (!canDrawOverlays) {
                        //申请权限
                        Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();
                        try {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                            // Opens the overlay settings screen with request code 400, and any
                            // exception from starting it is only logged.
                            activity.startActivityForResult(intent, 400);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }


    /**
     * 设置用户角色等级信息
     *
     * @param roleId    用户角色id
     * @param roleGrade 角色等级
     */

    public static void updateRoleGrade(Activity activity, String roleId, String roleGrade) {
        XYUserInfo info = XYLoginCenter.instance().getCurrentUser();
        // The level update is sent before parsing, so it goes out even when roleGrade is not
        // numeric.
        XYLoginCenter.instance().updateRoleLevel(activity, info != null ? info.id : "", roleId, roleGrade);
        try {
            // Example with subQdLevel 50: "50" reports, "49.9" does not, and "abc" throws
            // NumberFormatException, which is caught so nothing is reported.
            double roleLevel = Double.parseDouble(roleGrade);
            if (subQdEnabled && roleLevel >= subQdLevel) {
                Log.e("xysdk", (info != null ? info.id : "") + "   updateRoleGrade  = " + roleGrade);
                ToutiaoReporter.reportAddiction(activity, info != null ? info.id : "", roleGrade);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建角色的接口
     *
     * @param activity
     * @param productCode
     * @param productName
     * @param serverId
     * @param roleId
     * @param roleName
     */
    public static void createRole(Activity activity, String productCode, String productName, String serverId, String roleId, String roleName) {
        XYUserInfo info = XYLoginCenter.instance().getCurrentUser();
        // Without a logged-in user, productCode is sent in the user-id position.
        XYLoginCenter.instance().createRole(activity, info != null ? info.id : productCode, gameId, productName, serverId, roleId);
    }

    /**
     * 游戏进入游戏场景的数据上报
     *
     * @param activity
     * @param productCode
     * @param productName
     * @param serverId
     * @param roleId
     * @param roleName
     */
    public static void playLog(Activity activity, String productCode, String productName, String serverId, String roleId, String roleName) {
        XYUserInfo info = XYLoginCenter.instance().getCurrentUser();
        // Uses the same productCode fallback as createRole, but also passes roleName.
        XYLoginCenter.instance().reportRoleEntry(activity, info != null ? info.id : productCode, gameId, productName, serverId, roleId, roleName);
    }


    public static void onCreate(final Activity activity) {
        Log.e("xysdk", "onCreate");
        if (crashReportEnabled) {
            CrashReport.initCrashReport(activity, "YOUR_BUGLY_APP_ID", false);
            // The channel tag joins appid and aid with a dash, so appid "12" and aid "345" give
            // "12-345"; init should have set both first.
            CrashReport.setAppChannel(activity, StringUtils.appid + "-" + StringUtils.aid);
            CrashReport.setAppPackage(activity, activity.getPackageName());
            CrashReport.setAppVersion(activity, "" + DeviceUtil.getVersionCode(activity));

        }

        AppInfoUtils.init(activity);

        // Starts the OAID lookup, which may finish asynchronously through the OaidUtil callback.
        initOaid(activity);

        Soul.getUserAgent(activity.getApplication());



        // The shake handler always acts on this activity, so shakes target the activity that most
        // recently ran onCreate.
        StringUtils.gameActivity = activity;

        // Every branch of the permission check ends in initAfterPermission, except one: a
        // timed-out check with READ_PHONE_STATE still missing.
        checkPermissions(activity);


        OneClickLoginHelper.getInstance().initTySdk(activity);


        // Each activity gets its own receiver for "activity_control", kept under
        // activity.toString() so onDestroy can find it.
        ActivityControlReceiver receiver = new ActivityControlReceiver(activity);
        activity.registerReceiver(receiver, new IntentFilter("activity_control"));
        receivers.put(activity.toString(), receiver);

    }

    /**
     * 检查 activity 权限
     */
    static void checkPermissions(final Activity activity) {
        // With the flag true: before the timeout the permission is requested; after the timeout it
        // is requested only if already granted, otherwise the permission screen from XYLoginCenter
        // opens. With the flag false, initAfterPermission runs directly.
        if (isRequestImeiPermission) {
            if (!PermissionTimer.getInstance().isPermissionTimeout(activity)) {
                requestPhoneStatePermission(activity);
            } else {
                if (PermissionRequester.getInstance().hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {

                    requestPhoneStatePermission(activity);
                } else {


                    XYLoginCenter.instance().getPesmisonActivity(activity);


                }
            }
        } else {
            requestPhoneStatePermission(activity);
        }

    }


    public static void onResume(Activity activity) {

        KuaiShouReporter.onResume(activity);
        Log.e("xysdk", "onResume");
        // The float ball is shown on every resume and hidden again in onPause.
        XYLoginCenter.showFloatball(activity);

        // GDT tracking runs only when XYPayCenter holds both a GDT id and a secret.
        if (isGDT()) {
            GdtReporter.onResume(activity);
        }

        // Paired with ToutiaoReporter.onActivityDestroy in onPause.
        ToutiaoReporter.onActivityCreate(activity);


    }

    public static void onPause(final Activity activity) {
        Log.e("xysdk", "onPause");
        KuaiShouReporter.onPause(activity);
        XYLoginCenter.hideFloatball(activity);
        ToutiaoReporter.onActivityDestroy(activity);

    }


    public static void onDestroy(final Activity activity) {
        LogUtils.d("===onDestroy");
        if (XYLoginCenter.getUser() != null) {
            // Sends the offline report "0" with true as the last argument, unlike the background
            // report from the lifecycle callbacks.
            StringUtils.gameonlineout(activity, "0", userInfo.id, userInfo.token, true);
        }
        if (timer != null) {
            timer.cancel();
        }
        // Unregisters the shake listener that onStart registered; the next onStart registers it
        // again.
        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeListener);
        }

        ToastUtils.dismiss(activity);
        try {
            // Uses the same toString key as onCreate; any exception from unregistering is caught
            // so the cleanup after it still runs.
            String key = activity.toString();
            BroadcastReceiver rec = receivers.get(key);
            activity.unregisterReceiver(rec);
            receivers.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        XYLoginCenter.instance().onDestroy(activity);
    }


    public static void exit(Activity activity, XYExitCallback callback) {
        DeviceUtil.showExitDialog(activity, callback);
    }


    public static void helpService(Activity activity) {
        Log.e("XYSDK", "helpService");
        Intent intent = new Intent(activity, XYServiceActivity.class);
        activity.startActivity(intent);
    }

    public static void onStart(Activity activity) {
        Log.e("xysdk", "onStart 1");
        // The splash activity never registers the shake listener.
        if (activity instanceof XYSplashActivty) {
            LogUtils.d("onStart  activity instanceof XYSplashActivty");
            return;
        }
        Log.e("xysdk", "onStart  activity.isDestroyed "+ activity.isDestroyed()+"||"+"isHadShake:"+StringUtils.isHadShake);
        // The listener is registered only on API 23 or higher and when checkSimulator has not
        // marked the device as a simulator; otherwise isHadShake is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !StringUtils.isSimulator){

            StringUtils.isHadShake=true;
            //获得传感器管理器
            if (sensorManager!=null&&accelerometer!=null){
                sensorManager.unregisterListener(shakeListener);
                sensorManager=null;
                accelerometer=null;
            }
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                // 获得重力传感器
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (accelerometer != null) {
                    //注册事件
                    sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
                }
            }

            Log.e("xysdk","onStart  end");
        }else {
            StringUtils.isHadShake=false;
        }

    }


    /**
     * 摇一摇监听事件
     */
    private static SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The listener ignores the activity that registered it and always passes
            // StringUtils.gameActivity.
            handleShake(StringUtils.gameActivity, event);


        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };


    /**
     * 设置摇一摇打开悬浮按钮
     */
    private static void handleShake(Activity activity, SensorEvent event) {
        // Shakes do nothing until a user is logged in.
        if (!StringUtils.isLogined) {
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float X = event.values[0];
            float Y = event.values[1];
            float Z = event.values[2];

            //是否允许摇一摇展示悬浮按钮
            if (Math.abs(X) > 27 || Math.abs(Y) > 27) {
                // Uses the same StringUtils.isFastClick(2000) gate as LoginDispatcher; when it
                // returns false the shake is ignored.
                if (!StringUtils.isFastClick(2000)) {
                    return;
                }

                try {
                    Log.e("xysdk", "onSensorChangeds 触发摇一摇");
                    // Clears the saved "isForeverHideFloat" choice and the in-memory hide flags so
                    // the float ball shows again.
                    SharedPreferencesUtil.setParam(activity, "isForeverHideFloat", false);
                    StringUtils.isMobileShakeActivity = false;

                    StringUtils.isHideFloat = false;

                    XYLoginCenter.showFloatball(activity);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    }

    public static void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        LogUtils.d("onRequestPermissionsResult");

        // Only the READ_PHONE_STATE request code restarts initAfterPermission; the Baidu
        // forwarding below receives every request code.
        if (requestCode == XYYOU_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            initAfterPermission(activity);
        }
        if (config != null) {
            if (config.isBaiduAppid() && config.isBaiduAppname()) {
                LogUtils.d("baidu onRequestPermissionsResult");

                BaiduStatsHelper.forwardPermissionResult(requestCode, permissions, grantResults);
            }

            if (config.isBaidusosoAppid() && config.isBaidusosoAppname()) {
                LogUtils.d("baidu onRequestPermissionsResult");

                BaiduStatsHelper.forwardPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }


    /**
     * showLoginNotice与login
     *
     * @param activity
     */
    public static synchronized void showNotice(final Activity activity) {
        // Example with notice_show "1": the first call shows the notice, the second starts login
        // if isUserAgreem is set and clears noticeShown, and the third shows the notice again.
        if (noticeShown) {

            if (StringUtils.isUserAgreem) {
                XYLoginCenter.instance().isLoginStarting = true;
                XYLoginCenter.instance().switchAccountDebounced(activity, null);
                // Clearing isUserAgreem means one agreement starts login only once.
                StringUtils.isUserAgreem = false;
            }

            noticeShown = false;
            return;
        }
        // Without settings or with notice_show other than "1", each call goes straight to the
        // login check.
        if (settings != null && settings.notice_show != null && settings.notice_show.equals("1")) {
            XYLoginCenter.instance().getNotice(activity, false);
            noticeShown = true;

        } else {
            if (StringUtils.isUserAgreem) {
                XYLoginCenter.instance().isLoginStarting = true;
                XYLoginCenter.instance().switchAccountDebounced(activity, null);
                StringUtils.isUserAgreem = false;
            }
        }


    }

    public static boolean isGDT() {

        // Both gdtId and gdtSec must be non-empty; one of them alone is not enough.
        return !TextUtils.isEmpty(XYPayCenter.instance().gdtId) && !TextUtils.isEmpty(XYPayCenter.instance().gdtSec);
    }


    public static void checkUpdate(Activity activity) {

        DownloadTask downloadTask = new DownloadTask(activity, false);
        downloadTask.checkUpdate(gameId, gameType);
    }


    public static void login(Activity activity, XYLoginCallback callback) {
        // The wait runs on a new thread so the caller's thread is not blocked; LoginDispatcher
        // brings the login back to the UI thread.
        Thread waiter = new Thread(new LoginWaiter(activity, callback));
        waiter.start();

    }

    public static void logout(Activity activity) {
        // Posted to the UI thread, so logout can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                XYLoginCenter.instance().logout(activity);
            }
        });
    }

    /**
     * 充值接口
     */
    public static void recharge(final Activity activity, final XYPayCallback callback, final String productCode, String roleId, final String productName, String productDesc, String serverId, String roleName,
                                final String money, String credit, String ratio, String roleGrade, String vipGrade, String requestId, String sign) {

        // Arguments are passed to startPay in its own order, together with the gameId that init
        // stored.
        XYPayCenter.instance().startPay(activity, callback, productCode, money, ratio, productName, credit, serverId, roleId, vipGrade, gameId, requestId, sign);

    }

    /**
     * 检查网络后展示用户协议
     *
     * @param activity
     */

    public static void showUserAgrement(Activity activity, XY2UserAgreementCallback userAgreementCallback) {
        // The callback is kept in a static field, so the latest caller's callback is the one
        // passed on after the network check.
        XYSdkPresenter.userAgreementCallback = userAgreementCallback;
        Log.e("XYSDK", "showUserAgrement");
        checkNetworkAndInit(activity, "2");

    }




    public static void timer(final Context context) {
        // Records the start time each time the timer is restarted.
        StringUtils.startTime = StringUtils.getintTime();
        if (timer != null) {
            timer.cancel();
        }

        // A daemon Timer (true) does not keep the process alive.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                String userId = "";
                // userId is read on each run, so the check follows login changes and sends ""
                // while no user is held.
                if (userInfo != null) {
                    userId = userInfo.id;
                }
                XYLoginCenter.instance().detectOffendingPlugins(context, userId);
            }

        };
        timer.schedule(task, 100, 60 * 1000);
    }

    public static void getFloatBall(Activity activity) {
        // Destroying first replaces any existing float ball rather than adding a second one.
        XYFloatingItems.destroy();
        XYFloatingItems.create(activity);
        XYFloatingItems.display();
    }

    public static boolean hasPermissionOnActivityResult(Context context) {
        return FloatingItemChecker.isPermissionGranted(context);
    }

    public static void setSettings(XY2Settings settings) {
        // Does not set isSdkSettings, so a later fetchSdkSettings can still request settings and
        // overwrite this value.
        XYSdkPresenter.settings = settings;
    }

    public static XY2Settings getSettings(Context context) {
        // The fetch is asynchronous, so a first call with no settings still returns null, and the
        // response fills the field later.
        if (settings == null) {
            isSdkSettings = false;
            fetchSdkSettings(context);

        }
        return settings;
    }

    public static void getVerifyCodeImages(Context context) {
        StringBuilder builder = new StringBuilder();

        String url = StringUtils.AESencryption(context, builder, "https://api.gamesdk.example/sdkv3/sdkinit/getVerifyCodeImages");

        Soul.get(url).execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
        }, context) {

            @Override
            public void onSuccess(com.ys.soul.model.Response<XYCommonResp<EncryptedResult>> response) {


                XYCommonResp<EncryptedResult> resp = response.body();


                // On failure verifyCodeImages keeps its previous value, which may be null. No error
                // callback is overridden.
                if (response.body().isSuccess()) {

                    EncryptedResult encryptedResult = resp.result;
                    String result = StringUtils.AESdecrypt(encryptedResult.data, encryptedResult.key);

                    Gson gson = new Gson();
                    try {
                        // A parse failure is caught, and verifyCodeImages keeps its previous
                        // value.
                        verifyCodeImages = gson.fromJson(result, XY2Pics.class);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }


    public static void requestAlertWindowPermission(Activity activity) {
        try {
            // Below API 23 nothing happens; otherwise the overlay settings screen opens with
            // REQUEST_ALERT_WINDOW_PERMISSION, and if that fails a toast explains how to grant the
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StringUtils.getFloatBallPermsion(activity);
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_ALERT_WINDOW_PERMISSION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "请点击【权限管理】-打开【悬浮窗】权限", Toast.LENGTH_LONG).show();

        }
    }

    public static void showUserArengt(Activity activity, String code) {
        // The agreement screen opens only when agreementSet is "2" and the stored user-agreement
        // flag is 0; otherwise the notice and login path runs.
        if (settings != null && settings.agreementSet != null && settings.agreementSet.equals("2") && PreferenceUtils.getUserAgreem(activity) == 0) {
            XYLoginCenter.instance().userAgreement(activity, code);
        } else {
            showNotice(activity);
        }
    }


    /**
     * 按 settings 的 autologin 决定预登录或释放初始化等待
     */
    private static void autoLogin(Activity activity) {
        // "0" and "2" release OneClickLoginHelper's init latch at once, and "1" starts a pre-login
        // instead; any other value does neither.
        if (settings.autologin.equals("0")) {
            OneClickLoginHelper.getInstance().releaseInitLatch();
            return;
        }
        if (settings.autologin.equals("1")) {
            // At the first start the settings come before MainActivity's onCreate initialises CtAuth.
            OneClickLoginHelper.getInstance().initTySdk(activity);
            OneClickLoginHelper.getInstance().preLogin(activity);
        } else if (settings.autologin.equals("2")) {
            OneClickLoginHelper.getInstance().releaseInitLatch();
        }
    }

    public static void initShowWindow() {
        // Example: public_show "1" with trigger ["1","3"] sets the pay and float-ball flags.
        // Unknown values are ignored, and this code never clears a flag.
        if (settings.trigger != null && settings.public_show.equals("1") && settings.trigger.size() > 0) {
            for (int i = 0; i < settings.trigger.size(); i++) {
                switch (settings.trigger.get(i)) {
                    case "1":
                        StringUtils.isPayShowWindow = true;

                        break;
                    case "2":
                        StringUtils.isLoginShowWindow = true;

                        break;
                    case "3":
                        StringUtils.isFloatBallShowWindow = true;

                        break;
                }
            }
        }
    }

    /**
     * 检查当前是否在模拟器运行
     *
     * @param context
     */
    private static void checkSimulator(final Context context) {

        // When StringUtils.isCheckSimulator is false, isSimulator and isSimulatorid keep their
        // earlier values.
        if (!StringUtils.isCheckSimulator) {
            return;
        }

        try {
            StringUtils.isSimulator = SimulatorChecker.getInstance().isSimulator(context, 0);

            // The string form is what the config request sends as is_simulator.
            StringUtils.isSimulatorid = StringUtils.isSimulator ? "1" : "0";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
