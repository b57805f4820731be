/*
 * Uses a toast-type window only when the context is not an activity or the panel attach failed,
 * because attachToActivity returns false in both cases.
 */
package com.ys.floatingitem;

import android.content.Context;
import android.view.WindowManager;

/**
 * Before Android 7.1 (fixed windows only): a panel on the activity, or a toast-type window for
 * any other context; neither needs a permission there.
 */
public class PositionerLegacy extends Positioner {

    PositionerLegacy(Context context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    void reveal() {
        if (!attachToActivity()) {
            attach(WindowManager.LayoutParams.TYPE_TOAST);
        }
    }
}
