/*
 * Holds the SDK's process-wide state as public static fields, which the login, real-name, pay and
 * float-ball screens read and write, plus small text, device and network helpers. Each server call
 * here builds "&k=v" pairs and passes them to AESencryption. That appends the common device and
 * game parameters from commonParams, encrypts the whole string, and puts it in a URL that Soul
 * sends as a GET. commonParams reads the static ids at call time, so a request sent before they
 * are set carries their empty defaults. Encrypted reply data is read back with AESdecrypt.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.EncryptedResult;
import com.xy.common.xysdk.Interface.SlidingCaptchaCallback;
import com.xy.common.xysdk.Interface.XY2CodeCallback;
import com.xy.common.xysdk.Interface.XY2LoginCallBack;
import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.ToastUtils;
import com.xy.common.xysdk.data.XYCommonResp;
import com.xy.common.xysdk.network.XYJsonCallback;
import com.xy.common.xysdk.ui.XYGPointsActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.ui.XYPayDialogActivity;
import com.xy.common.xysdk.ui.XYPermissionActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYUserAgreementLandActivity;
import com.xy.common.xysdk.ui.XYUserAgreementPortraitActivity;
import com.ys.soul.Soul;
import com.ys.soul.callback.StringCallback;
import com.ys.soul.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class StringUtils {

    // ---- state and helpers ----

    // Ids and device values sent with requests.
    public static String appid = "";
    public static String aid = "";
    public static String channelLock = "";
    public static String appVersionName = "";
    public static String imei = "";
    public static String oaid = "";
    public static String bdVid = "";
    public static String desginId = "";
    public static String xattach = "";
    public static String openId = "";
    /**
     * A string, not a boolean, because commonParams sends it as-is as is_simulator.
     */
    public static String isSimulatorid = "0";
    public static String total_memory = "";
    public static String run_memory = "";
    public static boolean isSimulator;
    public static boolean isCheckSimulator = true;

    // Screens and callbacks of the flows in progress.
    public static Activity gameActivity;
    public static Activity payActivity;
    public static Activity addictionLoginActivity;
    public static XY2LoginCallBack loginCallBack;
    public static XY2CodeCallback codeCallback;
    public static XY2UserAgreementCallback xy2UserAgreementCallback;
    public static SlidingCaptchaCallback xy2SlidingCallback;

    // Login state. loginType: 0 normal login, 1 open the account switch, 2 switch and reopen login
    // prefilled with changName.
    public static boolean isLogined;
    public static int loginType;
    public static String changName = "";
    public static String account = "";
    public static String onekeyusername = "";
    public static String onekeypassword = "";
    public static boolean isOneClickLogin;
    public static boolean isHideLogin;
    public static boolean isHadHistoryAccount;
    public static boolean isrefreshUi;
    public static boolean isAccountCancel;
    public static boolean isUserAgreem;
    public static boolean isNewUserAgreem;
    public static String sid = "";
    public static String roleId = "";
    public static String roleName = "";

    // Account security values from the account-management replies ("1" = yes).
    public static String bindPhone = "";
    public static String loginPhone = "";
    public static String pwdPhone = "";
    public static String ismodify = "";
    public static String isetpass = "";
    public static String isbang = "";
    public static String islogin = "";

    // Real name and anti-addiction. antiAddictionType: 1/2/3 = the real-name screen was opened by
    // an anti-addiction check (3 = before a payment), 4 = by the user status check.
    public static boolean isRealName;
    public static String realname = "";
    public static String realcard = "";
    public static String agestatus = "";
    public static int realnamerules;
    public static String realnameremindcopywriter = "";
    public static int antiAddictionType;
    public static int antiAddictionLoginType;
    /**
     * Passed unchanged as the last argument of the anti-addiction dialog opened by
     * userPayLimitInfo.
     */
    public static int unsmz_limit_login;
    public static boolean islimit_loginone;
    public static boolean isAminorID;
    public static boolean isFromManger;
    public static boolean isPayAction;
    public static boolean ispayAntiAddiction;
    public static boolean isOpenisclick;
    public static boolean isnewonlineTimeMi = true;
    public static String touristsTime = "";
    /**
     * Overwritten only by a pay-limit reply that does set a limit, before the dialog opens. After
     * an unlimited check it keeps its old value.
     */
    public static String remainingamount = "";
    public static String payTips = "";
    public static String timeTips = "";
    public static long startTime;
    public static long endTime;

    // Float ball and windows.
    public static boolean tips;
    public static boolean isHideFloat;
    public static boolean isShowHideView;
    public static boolean isHadShake;
    public static boolean isMobileShakeActivity;
    public static boolean isLandScape;
    public static boolean isPayShowWindow;
    public static boolean isLoginShowWindow;
    public static boolean isFloatBallShowWindow;

    // Package download.
    public static String downloadUrl = "";
    public static String fileMd5 = "";
    public static String[] permissionsREAD = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * One timestamp shared by every isFastClick caller, so a call accepted from one button also
     * holds back the others. It starts at 0, so the first call passes.
     */
    private static long lastClickTime;

    /**
     * Ends a finished real-name step: the next real-name screen counts as opened from the login
     * flow again, not from account management. The login callback and isLogined stay, as the
     * callers read them right after.
     */
    public static void init() {
        isFromManger = false;
    }

    /** True when the call may go on: at least {@code ms} since the last call that went on. */
    public static synchronized boolean isFastClick(int ms) {
        // Example with ms 1000 and the last accepted call at 5000: a call at 5600 returns false
        // and leaves the stamp at 5000, so rejected calls never stretch the wait. A call at 6000
        // returns true.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < ms) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** 13812341234 → 138****1234; anything that is not 11 chars is returned as is. */
    public static String getPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // Shows chars 0 to 2 and 7 to 10, so three digits lead, four are masked and four trail. A
        // null number comes back as null.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * Same result as getPhone.
     */
    public static String settingphone(String phone) {
        return getPhone(phone);
    }

    /** Keeps the first {@code head} and last {@code tail} chars and puts {@code mask} between them. */
    public static String getString(String text, String mask, int head, int tail) {
        // The mask stands for the whole middle, however long it is. Example:
        // ("110101199001011234", "****", 3, 4) gives "110****1234". When the length equals head +
        // tail, nothing is hidden and the mask is just inserted.
        if (text == null || text.length() < head + tail) {
            return text;
        }
        return text.substring(0, head) + mask + text.substring(text.length() - tail);
    }

    /** 张三 → *三, 欧阳娜娜 → ***娜: all but the last char masked. */
    public static String stringName(String name) {
        // Null and one-char names come back unmasked, since masking the only char would leave no
        // hint at all.
        if (name == null || name.length() < 2) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.append(name.charAt(name.length() - 1)).toString();
    }

    /** Chinese name of two or more Han chars; parts may be joined by "·". */
    public static boolean isLegalName(String name) {
        // matches needs the whole string to fit, so "阿·布" passes but "张 三" or "张·" fails. The
        // length check rejects a single Han char, which the pattern alone would accept.
        return name != null && name.length() >= 2 && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
    }

    /** Mainland mobile number: 11 digits starting 13-19. */
    public static boolean isMobileNO(String mobile) {
        // The pattern must cover the whole string, so a leading "+86", spaces or dashes make the
        // number fail.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** min (inclusive) to max (exclusive). */
    public static int getNum(int min, int max) {
        // max must be above min: nextInt throws for a bound of zero or less. Example: (1000,
        // 10000) gives 1000 to 9999.
        return new Random().nextInt(max - min) + min;
    }

    /** Unix time in seconds. */
    public static long getintTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline rather than throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Same result as isNetworkConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /** A mobile data connection is up, which the operator one-click login needs. */
    public static boolean isMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no mobile connection.
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    public static boolean getOrentaionLandscape(Context context) {
        return DeviceUtil.isLandscape(context);
    }

    /**
     * True when any of the permissions is not granted.
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        // Returns at the first permission not granted. An empty array gives false.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static void closeSoftKeyboard(Activity activity) {
        // With no focused view there is no window token, so the keyboard is left as is.
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void copyText(String text, Context context, String toast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip label. The caller's toast message is shown as a success right
        // after.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.show(context, toast, ToastUtils.TYPE_SUCCESS);
    }

    /** Total RAM, e.g. "3721MB". */
    public static String getTotalMemory(Context context) {
        return DeviceUtil.getTotalMemory(context);
    }

    /** Free RAM, e.g. "1520MB". */
    public static String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Integer division truncates: 1,600,000,000 free bytes reads as "1525MB".
        return info.availMem / (1024 * 1024) + "MB";
    }

    /** Free space of the data partition in MB, the unit of the download sizes. */
    public static long availROMSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Truncated to whole MB, so less than 1 MB free reads as 0.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static void getFloatBallPermsion(Activity activity) {
        XYSdkPresenter.getFloatBallPermsion(activity);
    }

    /** Opens an H5 page (e.g. the VIP links) in the SDK web screen over the game. */
    public static void viewpageLoadUrl(String url) {
        // Started from gameActivity, which must already be set; if it is null, this throws.
        gameActivity.startActivity(new Intent(gameActivity, XYGPointsActivity.class).putExtra("url", url));
    }

    /**
     * Shows the user agreement in the orientation of {@code activity}, in mode "2": accepting it
     * calls {@code callback.success()}, refusing it exits the app. Once it is accepted, the
     * permissions are explained (XYPermissionActivity, which calls the callback either way) while the
     * game wants them explained (XYSdk.setRequestPermission) and the user has not agreed to them;
     * otherwise the callback is called at once.
     */
    public static void showUserAgrement(Activity activity, XY2UserAgreementCallback callback) {
        // Stored before any branch, so the field is set even when the callback is called at once
        // below.
        xy2UserAgreementCallback = callback;
        Class<?> screen = getOrentaionLandscape(activity) ? XYUserAgreementLandActivity.class : XYUserAgreementPortraitActivity.class;
        // A user who has agreed to both, or whose game wants no explanation, gets the callback
        // now. A user who has agreed to the terms only gets the permission screen. A new user gets
        // the agreement screen in the matching orientation.
        if (PreferenceUtils.getUserAgreem(activity) == 1) {
            if (!XYSdkPresenter.isPermissionExplain || PreferenceUtils.getXYPermission(activity)) {
                callback.success();
                return;
            }
            screen = XYPermissionActivity.class;
        }
        activity.startActivity(new Intent(activity, screen).putExtra("code", "2"));
    }

    /**
     * Statistics event, e.g. ("1", uid, "BallFunction_Gift", "1"); type "0" marks a page open.
     * Fire and forget: the reply is not read.
     */
    public static void openisclick(Context context, String type, String uid, String action, String value) {
        // Values are joined without URL escaping. AESencryption then encrypts the whole string
        // together with the common parameters.
        StringBuilder params = new StringBuilder().append("&type=" + type).append("&uid=" + uid)
                .append("&action=" + action).append("&value=" + value);
        Soul.<String>get(AESencryption(context, params, "https://www.sdkserver.example/sdkv3/sdkinit/openisclick"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                    }
                });
    }

    /**
     * Reports the user online ("1") or offline ("0"). With {@code exitAfter} the app then exits,
     * whether or not the report got through.
     */
    public static void gameonlineout(final Activity activity, String state, String uid, String token, final boolean exitAfter) {
        // uid and token identify the session whose state is reported. The pairs follow the same
        // encrypted GET path as every other request.
        StringBuilder params = new StringBuilder().append("&uid=" + uid).append("&token=" + token).append("&state=" + state);
        Soul.<String>get(AESencryption(activity, params, "https://www.sdkserver.example/sdkv3/profile/gameonlineout"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (exitAfter) {
                            exitApp(activity);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // super.onError runs first, so the library's usual error handling is kept
                        // before a possible exit.
                        super.onError(response);
                        if (exitAfter) {
                            exitApp(activity);
                        }
                    }
                });
    }

    private static void exitApp(Activity activity) {
        // finish and finishAffinity close this activity and the ones below it of the same
        // affinity. System.exit(0) then ends the process, so every static field here starts fresh
        // on the next launch.
        activity.finish();
        activity.finishAffinity();
        System.exit(0);
    }

    /**
     * Minor pay limit, asked before a payment of a user whose age status is limited, with the
     * amount being paid. The decrypted reply {spec_limit, accum_limit, remainingamount}: both
     * limits 0 lets the payment go on; otherwise the anti-addiction dialog (type 6) explains the
     * limit pair and the payment stops.
     */
    public static void userPayLimitInfo(final Activity activity) {
        // Needs a logged-in user, since XYSdkPresenter.userInfo is read directly. The money is the
        // pay center's current order amount.
        StringBuilder params = new StringBuilder().append("&token=" + XYSdkPresenter.userInfo.token)
                .append("&uid=" + XYSdkPresenter.userInfo.id)
                .append("&money=" + XYPayCenter.instance().payMoney());
        Soul.<XYCommonResp<EncryptedResult>>get(AESencryption(activity, params, "https://www.sdkserver.example/sdkv3/profile/userPayLimitInfo"))
                .execute(new XYJsonCallback<XYCommonResp<EncryptedResult>>(new TypeToken<XYCommonResp<EncryptedResult>>() {
                }, activity) {
                    @Override
                    public void onSuccess(Response<XYCommonResp<EncryptedResult>> response) {
                        XYCommonResp<EncryptedResult> body = response.body();
                        // A failed reply only shows the server's message. The payment neither
                        // continues nor opens the dialog.
                        if (!body.isSuccess() || body.result == null) {
                            ToastUtils.show(activity, body.msg, ToastUtils.TYPE_ERROR);
                            return;
                        }
                        try {
                            JSONObject limit = new JSONObject(AESdecrypt(body.result.data, body.result.key));
                            // optInt gives 0 for a missing key, so a reply without either limit
                            // lets the payment continue.
                            int specLimit = limit.optInt("spec_limit");
                            int accumLimit = limit.optInt("accum_limit");
                            if (specLimit == 0 && accumLimit == 0) {
                                XYPayDialogActivity.continuePay();
                                return;
                            }
                            remainingamount = limit.optString("remainingamount");
                            // Opens the dialog with 6 and 3 plus the two limits and
                            // unsmz_limit_login; the payment does not continue from here.
                            XYLoginCenter.instance().showAntiAddictionDialog(activity, 6, 3, specLimit, accumLimit, unsmz_limit_login);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // ---- request protocol ----
    // A request is GET <url>?t=<unix seconds, 10 digits>&o=<CipherUtils.encrypt(params, "", t)>;
    // a reply's "result" is {"o": cipher, "t": key}, read back with AESdecrypt(o, t). The cipher
    // seed is empty, as everywhere else in the code (CipherUtils.decrypt(eData.o, "", eData.t)).

    public static String AESencryption(String params, String url) {
        // t is the current Unix second. It goes into the cipher call and, in clear, into the URL,
        // so two requests in the same second share it.
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        String o = "";
        try {
            // A null params string is encrypted as an empty one. If encryption throws, o stays
            // empty and the request still goes out with t alone.
            o = CipherUtils.encrypt(params == null ? "" : params, "", t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // o is appended exactly as CipherUtils returns it, with no URL encoding here.
        return url + "?t=" + t + "&o=" + o;
    }

    public static String AESencryption(Context context, String params, String url) {
        // The StringBuilder form feeds this one, and this one adds commonParams. Only the
        // two-argument form sends the caller's pairs without the common parameters.
        return AESencryption(commonParams(context, params), url);
    }

    public static String AESencryption(Context context, StringBuilder params, String url) {
        // A null builder is treated like an empty one, so only the common parameters are sent.
        return AESencryption(context, params == null ? "" : params.toString(), url);
    }

    public static String YYBAESencryption(Context context, StringBuilder params, String url) {
        // Same result as the Context and StringBuilder form of AESencryption.
        return AESencryption(context, params, url);
    }

    public static String AESdecrypt(String data, String key) {
        try {
            // Returns null when decryption throws, so callers get null rather than an exception.
            return CipherUtils.decrypt(data, "", key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The caller's "&k=v" pairs followed by the device and game parameters every request carries. */
    private static String commonParams(Context context, String params) {
        // Example: "&uid=7" becomes "&uid=7&appid=…&aid=…&gameid=…" and so on. The result starts
        // with "&" because every pair carries its own separator. A null context drops only the
        // package pair.
        StringBuilder sb = new StringBuilder(params == null ? "" : params);
        sb.append("&appid=").append(appid);
        sb.append("&aid=").append(aid);
        sb.append("&gameid=").append(XYSdkPresenter.gameId);
        sb.append("&version=14.04");
        sb.append("&ver=").append(appVersionName);
        if (context != null) {
            sb.append("&package=").append(context.getPackageName());
        }
        sb.append("&equip=").append(imei);
        sb.append("&oaid=").append(oaid);
        sb.append("&is_simulator=").append(isSimulatorid);
        sb.append("&wx_user_openid=").append(openId);
        sb.append("&xattach=").append(xattach);
        sb.append("&etype=android");
        return sb.toString();
    }

}
