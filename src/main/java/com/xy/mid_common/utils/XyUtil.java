/*
 * A process-wide one-second guard against repeated taps, measured on boot uptime, which does not
 * jump when the wall clock is changed.
 */
package com.xy.mid_common.utils;

import android.os.SystemClock;

public class XyUtil {

    private static final long MIN_INTERVAL = 1000;
    private static long lastClickTime;

    /**
     * True when called again within a second of the last accepted call; the caller then returns.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A rejected call leaves lastClickTime unchanged, so the second counts from the last
        // accepted tap.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
