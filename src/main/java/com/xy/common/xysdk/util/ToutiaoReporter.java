/*
 * Wraps the AppLog analytics SDK for game events. init configures and starts the SDK, and the
 * login, addiction, purchase and register reports return without sending until init has succeeded.
 * Exceptions from the SDK calls are caught and printed inside each method.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;

import org.json.JSONObject;

public class ToutiaoReporter {

    /**
     * Set only after AppLog.init returns without an exception; it is static, so it holds for the
     * whole process.
     */
    private static boolean initialized;

    public static void reportLogin() {
        if (!initialized) {
            return;
        }
        try {
            GameReportHelper.onEventLogin("", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onActivityCreate(Activity activity) {
    }

    public static void reportAddiction(final Activity activity, String uid, String level) {
        if (!initialized) {
            return;
        }
        LogUtils.log("toutiao subAction uid = " + uid + "   level = " + level);
        try {
            // Each uid is reported at most once while shared preferences keep its flag. The flag
            // is stored under the uid itself and written only after the event has been sent, so a
            // failed send leaves it unset.
            boolean reported = (boolean) SharedPreferencesUtil.getParam(activity, uid, false);
            if (reported) {
                return;
            }
            JSONObject params = new JSONObject();
            params.put("level", level);
            params.put("uid", uid);
            AppLog.onEventV3("game_addiction", params);
            SharedPreferencesUtil.setParam(activity, uid, true);
            StringUtils.openisclick(activity, "1", uid, "subTTLevel", level);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void init(Context context, String aid, String appname) {
        LogUtils.log("toutiao init aid=" + aid + "    appname=" + appname);
        try {
            InitConfig config = new InitConfig(aid, appname);
            config.setUriConfig(0);
            config.setEnablePlay(true);
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(true);
            config.setLogEnable(false);
            config.setChannel(StringUtils.appid + "_" + StringUtils.aid);
            AppLog.setEncryptAndCompress(true);
            // The context is cast to Activity, so a non-Activity context throws
            // ClassCastException; that exception is caught and leaves initialized false.
            AppLog.init(context, config, (Activity) context);
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportPurchase(String money) {
        if (!initialized) {
            return;
        }
        LogUtils.log("上报toutiao支付数据 =" + money);
        try {
            // The amount is parsed as a double and truncated to an int, so "6.99" reports 6. A
            // non-numeric string throws, and nothing is sent.
            GameReportHelper.onEventPurchase("元宝", "元宝", "1", 1, "支付宝", "人民币", true, (int) Double.parseDouble(money));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onActivityDestroy(Activity activity) {
    }

    public static void reportRegister(String id) {
        if (!initialized) {
            return;
        }
        LogUtils.log("toutiao register");
        try {
            // The user id is set before the register event, so it is already in place when the
            // event is sent.
            AppLog.setUserUniqueID(id);
            GameReportHelper.onEventRegister("wechat", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
