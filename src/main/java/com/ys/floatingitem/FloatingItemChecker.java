/*
 * Reports whether overlay windows may be added. Below API 23 the permission is granted at install,
 * so Settings.canDrawOverlays is only consulted from Android 6 on.
 */
package com.ys.floatingitem;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class FloatingItemChecker {
    /** Whether the app may draw overlay windows (always granted below Android 6). */
    public static boolean isPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
