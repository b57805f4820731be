/*
 * Reads and writes two mid-layer flags in the same private preferences file that PermissionsTime
 * uses, under separate keys. Writes go through apply, so the in-memory value changes at once and
 * the disk write happens in the background.
 */
package com.xy.mid_common.utils;

import android.content.Context;

/**
 * Mid-layer settings kept on the device.
 */
public class PreferenceUtil {

    private static final String PREFS = "xy_mid_common";
    private static final String SHOW_USER_AGREEMENT = "show_user_agreement";
    private static final String USER_AGREEMENT_ACCEPTED = "user_agreement_accepted";

    /** Whether the splash shows the mid-layer agreement dialog. */
    public static void setShowUserAgreement(Context context, boolean show) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(SHOW_USER_AGREEMENT, show).apply();
    }

    public static boolean isShowUserAgreement(Context context) {
        // Defaults to true, so the dialog shows until false has been stored.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(SHOW_USER_AGREEMENT, true);
    }

    public static void setUserAgreementAccepted(Context context, boolean accepted) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(USER_AGREEMENT_ACCEPTED, accepted).apply();
    }

    public static boolean isUserAgreementAccepted(Context context) {
        // Defaults to false, so a fresh install counts as not having accepted.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(USER_AGREEMENT_ACCEPTED, false);
    }
}
