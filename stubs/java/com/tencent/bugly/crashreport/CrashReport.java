// Stand-in for the Bugly crash reporting SDK (CrashReport). No network: it logs what the app sets.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i(TAG, "initCrashReport appId=" + appId);
    }

    public static void setAppChannel(Context context, String channel) {
        Log.i(TAG, "appChannel=" + channel);
    }

    public static void setAppPackage(Context context, String packageName) {
        Log.i(TAG, "appPackage=" + packageName);
    }

    public static void setAppVersion(Context context, String version) {
        Log.i(TAG, "appVersion=" + version);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "userId=" + userId);
    }
}
