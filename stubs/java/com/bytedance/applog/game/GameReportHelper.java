// Stand-in for the ByteDance AppLog game events (GameReportHelper). No network: it logs each event.
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {
    private static final String TAG = "GameReportHelper";

    public static void onEventRegister(String method, boolean success) {
        Log.i(TAG, "register method=" + method + " success=" + success);
    }

    public static void onEventLogin(String method, boolean success) {
        Log.i(TAG, "login method=" + method + " success=" + success);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean success, int currencyAmount) {
        Log.i(TAG, "purchase " + contentName + " x" + contentNumber + " " + currencyAmount + " " + currency
                + " via " + paymentChannel + " success=" + success);
    }
}
