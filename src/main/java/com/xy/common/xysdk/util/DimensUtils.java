/*
 * Fixed dp sizes converted to px on each call through DensityUtils, so the results follow the
 * screen density.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

/** The standard dialog width and spacings, in px. */
public class DimensUtils {

    public static int getDialogWidth(Context context) {
        // At density 3.0 this is 450 px.
        return DensityUtils.dp2px(context, 150);
    }

    public static int getLargeSpacing(Context context) {
        return DensityUtils.dp2px(context, 20);
    }

    public static int getMediumSpacing(Context context) {
        return DensityUtils.dp2px(context, 12);
    }

    public static int getSmallSpacing(Context context) {
        return DensityUtils.dp2px(context, 6);
    }
}
