/*
 * Every event goes through report. report drops the event until init has run, and otherwise writes
 * one log line with the event name, its value and the stored app id and name. Nothing is buffered,
 * so events before init are lost.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

/**
 * Conversion events for Kuaishou ads. The build carries no Kuaishou action SDK, so the events are
 * written to the SDK log once init has been given the app id and name from the server config.
 */
public class KuaiShouReporter {

    private static boolean initialized;
    private static String appId = "";
    private static String appName = "";

    public static void init(Activity activity, String appId, String appName) {
        KuaiShouReporter.appId = appId;
        KuaiShouReporter.appName = appName;
        // The flag is set before report("init"), so the init event itself is logged.
        initialized = true;
        report("init", "");
    }

    public static void onResume(Activity activity) {
        report("onResume", "");
    }

    public static void onPause(Activity activity) {
        report("onPause", "");
    }

    public static void reportRegister() {
        report("register", "");
    }

    public static void reportCreateRole(String roleName) {
        report("createRole", roleName);
    }

    public static void reportLevel(int level) {
        // Level 12 is logged as "kuaishou level 12 appid=... appname=...".
        report("level", String.valueOf(level));
    }

    public static void reportPay(String money) {
        report("pay", money);
    }

    private static void report(String event, String value) {
        if (!initialized) {
            return;
        }
        LogUtils.log("kuaishou " + event + " " + value + " appid=" + appId + " appname=" + appName);
    }
}
