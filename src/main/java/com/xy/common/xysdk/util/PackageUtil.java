/*
 * Gives the package name, and gets the version name through DeviceUtil.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/** Package name and version name sent with sdkConfig. */
public class PackageUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPackageVersion(Context context) {
        return DeviceUtil.getVersionName(context);
    }
}
