/*
 * Forwards messages to android.util.Log.
 */
package com.xy.common.xysdk.util;

import android.util.Log;

/**
 * SDK log under the tag "xysdk", or under a tag the caller gives. The names are aliases by level:
 * d/debug/log are debug, i/info are info, v/verbose are verbose.
 */
public class LogUtils {

    private static final String TAG = "xysdk";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null", so a null is logged rather
        // than passed to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        d(msg);
    }

    /** Debug log under the caller's own tag. */
    public static void debug(String tag, String msg) {
        // The tag is passed through unchanged.
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        i(msg);
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        v(msg);
    }
}
