package com.xy.common.xysdk;

import android.util.Log;

/** Tagged debug log used by the service and privacy screens. */
public class LogUtil2 {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
