/*
 * Passes messages straight to android.util.Log. Unlike LogUtils, a null message is passed on as
 * is.
 */
package com.xy.common.xysdk.util;

import android.util.Log;

/** Log wrapper used by XYHttpUtils; the one-argument form logs under the tag "xy". */
public class Logger {

    private static final String TAG = "xy";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
