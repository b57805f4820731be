/*
 * Each event method builds a JSON parameter object, and log stamps it with the stored action-set
 * id and package id before handing it to GDTAction.logAction. init only records the values and
 * raises the flag. Events sent before init are dropped silently, not queued. JSON and SDK
 * exceptions are printed and swallowed, so they never reach the game's call.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;

import com.qq.gdt.action.GDTAction;

import org.json.JSONObject;

/**
 * Conversion events for GDT (Tencent ads) through its user-action SDK. Nothing is sent until init
 * has been given the action-set id and secret from the server config.
 */
public class GdtReporter {

    /**
     * Set by init and never reset, so a second init only replaces the stored ids.
     */
    private static boolean initialized;
    private static String actionSetId = "";
    /** Channel package id from getQudaoPackageId, sent with every action. */
    private static String packageId = "";

    public static void init(Activity activity, String id, String secret, String packageId) {
        LogUtils.log("gdt init id=" + id + " package_id=" + packageId);
        actionSetId = id;
        // JSONObject.put with a null value removes the key, so null is stored as "" to keep
        // package_id in every action.
        GdtReporter.packageId = packageId == null ? "" : packageId;
        initialized = true;
    }

    /** App start / return to the game. */
    public static void onResume(Activity activity) {
        // START_APP carries only the two ids that log adds.
        log("START_APP", new JSONObject());
    }

    public static void reportRegister(Context context, String uid, String nickName, String imei, String oaid, String from) {
        try {
            JSONObject params = new JSONObject();
            params.put("uid", uid);
            params.put("nick_name", nickName);
            params.put("imei", imei);
            params.put("oaid", oaid);
            params.put("from", from);
            log("REGISTER", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A purchase; value is the amount in fen (1/100 yuan), money the amount in yuan. */
    public static void reportPay(Context context, String uid, String orderId, int value, String amount, String from,
                                 String money, boolean sdkEnabled) {
        try {
            JSONObject params = new JSONObject();
            params.put("uid", uid);
            params.put("order_id", orderId);
            params.put("value", value);
            params.put("amount", amount);
            params.put("from", from);
            params.put("money", money);
            params.put("sdk_enabled", sdkEnabled);
            log("PURCHASE", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void log(String action, JSONObject params) {
        if (!initialized) {
            return;
        }
        try {
            // The ids go into the caller's object, so they replace any keys of the same name the
            // event method set.
            params.put("user_action_set_id", actionSetId);
            params.put("package_id", packageId);
            GDTAction.logAction(action, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
