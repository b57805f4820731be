// Stand-in for the ByteDance AppLog SDK (AppLog). No network: it logs each call.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AppLog {
    private static final String TAG = "AppLog";

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void init(Context context, InitConfig config, Activity activity) {
        Log.i(TAG, "init " + config);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "onEventV3 " + event + " " + params);
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "userUniqueID=" + id);
    }
}
