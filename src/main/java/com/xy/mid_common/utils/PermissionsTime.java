/*
 * Limits the splash's phone-permission prompt by keeping the time of the last request in private
 * preferences. saveRequestTime writes that key and isOverOneHour compares it with the clock.
 */
package com.xy.mid_common.utils;

import android.content.Context;

/**
 * When the splash last asked for the phone permission, so it asks at most once an hour.
 */
public class PermissionsTime {

    private static final String PREFS = "xy_mid_common";
    private static final String KEY = "permissions_time";
    private static final long ONE_HOUR = 60 * 60 * 1000L;

    private static final PermissionsTime INSTANCE = new PermissionsTime();

    public static PermissionsTime getInstance() {
        return INSTANCE;
    }

    /** Stores now as the time of the last request. */
    public void saveRequestTime(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong(KEY, System.currentTimeMillis()).apply();
    }

    /** True when no request is stored or the last one is more than an hour old. */
    public boolean isOverOneHour(Context context) {
        // With nothing stored, the default 0 makes the difference the whole epoch time, far above
        // an hour, so the first check is true.
        long last = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY, 0);
        // Strictly greater: a check exactly 3,600,000 ms after the request still returns false.
        return System.currentTimeMillis() - last > ONE_HOUR;
    }
}
