package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Besides the singleton, launchApp is static and needs no instance.
 */
public class PackageHelper {

    private static PackageHelper instance;

    private PackageHelper() {
    }

    public static PackageHelper getInstance() {
        if (instance == null) {
            instance = new PackageHelper();
        }
        return instance;
    }

    /**
     * getLaunchIntentForPackage returns null for a package with no launcher activity; then nothing
     * is started. Its intent already carries FLAG_ACTIVITY_NEW_TASK, which a start from the
     * application context needs.
     */
    public static void launchApp(Activity activity, String bundle) {
        Intent intent = activity.getApplicationContext().getPackageManager().getLaunchIntentForPackage(bundle);
        if (intent == null) {
            return;
        }
        activity.getApplicationContext().startActivity(intent);
    }

    public boolean isAppInstalled(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            // NameNotFoundException means the package is not visible as installed, so the result
            // is false.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
