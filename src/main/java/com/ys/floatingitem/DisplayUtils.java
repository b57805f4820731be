/*
 * Converts dp to px through the density; for example 10 dp at density 2.75 gives 27.5 + 0.5, cast
 * to 28.
 */
package com.ys.floatingitem;

import android.content.Context;

public class DisplayUtils {

    /** dp to px, rounded to the nearest pixel. */
    public static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
