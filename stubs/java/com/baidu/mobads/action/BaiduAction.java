// Stand-in for the Baidu conversion-tracking SDK (BaiduAction). No network: it logs each call.
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.Arrays;

public class BaiduAction {
    private static final String TAG = "BaiduAction";

    public static void init(Context context, long sourceId, String secretKey) {
        Log.i(TAG, "init sourceId=" + sourceId);
    }

    public static void setPrintLog(boolean print) {
        Log.i(TAG, "printLog=" + print);
    }

    public static void setActivateInterval(Context context, int days) {
        Log.i(TAG, "activateInterval=" + days);
    }

    public static void enableClip(boolean enable) {
        Log.i(TAG, "enableClip=" + enable);
    }

    public static void setPrivacyStatus(int status) {
        Log.i(TAG, "privacyStatus=" + status);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }

    public static void logAction(String type) {
        Log.i(TAG, "logAction " + type);
    }

    public static void logAction(String type, JSONObject params) {
        Log.i(TAG, "logAction " + type + " " + params);
    }
}
