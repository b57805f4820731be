/*
 * Converts density-independent sizes to pixels for views built in code.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

public class DensityUtils {

    /** dp to px, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        // Example: 5 dp at density 1.5 is 7.5, plus 0.5 gives 8.0, truncated to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
