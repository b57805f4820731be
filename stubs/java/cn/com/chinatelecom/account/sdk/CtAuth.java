// Stand-in for the China Telecom one-click login SDK (CtAuth). No network: the number of "this phone" is the
// system property "ctauth.number" (e.g. 13800001234); pre-login answers with it masked (138****1234) or fails when
// it is unset or the SDK was not initialised. The auth page (ui.MiniAuthActivity) shows the app's layout; its
// login button yields {"result":0,"data":"{operatorType,expiredTime,accessCode,authCode}"}, where this stand-in's
// authCode is "<full number>.<random hex>" so the server stand-in can tell the number; its back and "other login"
// buttons yield 80201 and 80200.
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.com.chinatelecom.account.sdk.ui.MiniAuthActivity;
import cn.com.chinatelecom.account.sdk.ui.PrivacyWebviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class CtAuth {
    public static final String NUMBER_PROPERTY = "ctauth.number";
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NOT_INITIALIZED = 80000;
    public static final int CODE_NO_NUMBER = 80001;
    public static final int CODE_OTHER_LOGIN = 80200;
    public static final int CODE_CANCELLED = 80201;
    private static final String TAG = "CtAuth";
    private static final int EXPIRED_SECONDS = 3600;
    private static final CtAuth instance = new CtAuth();

    private String appId;
    private String accessCode;
    private long accessCodeExpiry;

    public AuthPageConfig pageConfig;
    public AuthViewConfig viewConfig;
    private ResultListener authListener;
    private Activity authActivity;

    public static CtAuth getInstance() {
        return instance;
    }

    public static String getCtPrivacyUrl() {
        return "https://ctauth.example/agreement/privacy.html";
    }

    public void init(Context context, String appId, String appSecret, boolean debug) {
        // appSecret and debug are ignored here and only appId is kept, while the SDK needs the
        // secret to reach the operator's servers.
        this.appId = appId;
        Log.i(TAG, "init appId=" + appId);
    }

    /** settings: request options (callers pass null). */
    public void requestPreLogin(Object settings, ResultListener listener) {
        String number = number();
        if (appId == null) {
            deliver(listener, error(CODE_NOT_INITIALIZED, "SDK未初始化"));
        } else if (number == null) {
            deliver(listener, error(CODE_NO_NUMBER, "未获取到本机号码"));
        } else {
            deliver(listener, result(newAccessCode(), null, mask(number)));
        }
    }

    public void openMiniAuthActivity(Context context, AuthPageConfig page, AuthViewConfig view, ResultListener listener) {
        if (appId == null) {
            deliver(listener, error(CODE_NOT_INITIALIZED, "SDK未初始化"));
            return;
        }
        if (number() == null) {
            deliver(listener, error(CODE_NO_NUMBER, "未获取到本机号码"));
            return;
        }
        pageConfig = page;
        viewConfig = view;
        authListener = listener;
        Intent intent = new Intent(context, MiniAuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(page.startEnterAnim, page.startExitAnim);
        }
    }

    public void finishMiniAuthActivity() {
        if (authActivity != null) {
            authActivity.finish();
        }
    }

    public void openWebviewActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, PrivacyWebviewActivity.class)
                .putExtra("url", url)
                .putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The auth page that is showing, or null. */
    public void setAuthActivity(Activity activity) {
        authActivity = activity;
    }

    public Activity getAuthActivity() {
        return authActivity;
    }

    public String maskedNumber() {
        String number = number();
        return number == null ? "" : mask(number);
    }

    /** The login button of the auth page went on: hands out the auth code for the number. */
    public void authorize() {
        String number = number();
        if (number == null) {
            deliver(authListener, error(CODE_NO_NUMBER, "未获取到本机号码"));
            return;
        }
        String code = (accessCode != null && System.currentTimeMillis() < accessCodeExpiry) ? accessCode : newAccessCode();
        deliver(authListener, result(code, number + "." + random().substring(0, 16), null));
    }

    /** The auth page was left without logging in (back, or "other login"). */
    public void cancel(int code, String msg) {
        deliver(authListener, error(code, msg));
    }

    private static String number() {
        String number = System.getProperty(NUMBER_PROPERTY);
        return number == null || number.trim().isEmpty() ? null : number.trim();
    }

    private static String mask(String number) {
        if (number.length() < 8) {
            return "****";
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String newAccessCode() {
        accessCode = random();
        accessCodeExpiry = System.currentTimeMillis() + EXPIRED_SECONDS * 1000L;
        return accessCode;
    }

    private static String result(String accessCode, String authCode, String maskedNumber) {
        try {
            JSONObject data = new JSONObject()
                    .put("operatorType", "CT")
                    .put("expiredTime", EXPIRED_SECONDS)
                    .put("accessCode", accessCode);
            if (authCode != null) {
                data.put("authCode", authCode);
            }
            if (maskedNumber != null) {
                data.put("number", maskedNumber);
            }
            return new JSONObject().put("result", CODE_SUCCESS).put("msg", "success").put("data", data.toString()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(int code, String msg) {
        try {
            return new JSONObject().put("result", code).put("msg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void deliver(final ResultListener listener, final String result) {
        Log.i(TAG, "result " + result);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }
}
