/*
 * Keeps at most one loading dialog in a static field and shows it over StringUtils.gameActivity.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.app.Dialog;

/**
 * The loading dialog XYHttpUtils shows over the game while one of its requests runs.
 */
public class LoadingHelper {

    private static Dialog dialog;

    public static void show(ApiEvent event) {
        Activity activity = StringUtils.gameActivity;
        // A dialog already on screen is kept, so overlapping requests share one dialog and the
        // first dismiss closes it.
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        LogUtils.d("loading: " + event);
        try {
            dialog = LoadingDialogUtils.createLoadingDialog(activity, null);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so the next show builds a new dialog.
            dialog = null;
        }
    }
}
