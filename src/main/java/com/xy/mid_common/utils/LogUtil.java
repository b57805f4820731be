/*
 * Logs errors under one fixed tag; String.valueOf turns a null message into the text "null" before
 * it reaches Log.
 */
package com.xy.mid_common.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "mid_common";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
