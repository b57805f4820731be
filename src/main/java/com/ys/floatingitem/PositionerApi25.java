/*
 * Picks the window type on the first reveal. It uses an app overlay when overlay permission is
 * granted, and otherwise a panel on the activity the window was built for. When neither works it
 * requests the permission, and a grant leads to the overlay attach.
 */
package com.ys.floatingitem;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.xy.common.xysdk.ui.FloatActivity;

/**
 * An overlay window (TYPE_APPLICATION_OVERLAY, TYPE_PHONE before Android 8) when the app may draw
 * overlays. Without that permission it sits as a panel on the activity it was built for; built
 * for another context, it asks for the permission through FloatActivity first.
 */
public class PositionerApi25 extends Positioner {

    PositionerApi25(Context context) {
        super(context);
    }

    @SuppressWarnings("deprecation")
    private static int overlayType() {
        // Android 8 and later require TYPE_APPLICATION_OVERLAY for app overlays; the deprecated
        // TYPE_PHONE is only used below that.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    @Override
    void reveal() {
        if (FloatingItemChecker.isPermissionGranted(context)) {
            attach(overlayType());
        } else if (!attachToActivity()) {
            FloatActivity.request(context, new FloatActivity.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    // On refusal the view is never added and nothing here tries again. If release
                    // ran first, attach returns without adding.
                    if (granted) {
                        attach(overlayType());
                    }
                }
            });
        }
    }
}
