/*
 * onPayError also comes straight from XYPayCenter.startPay when no user is logged in.
 */
package com.xy.common.xysdk.ui;

/**
 * The game's payment listener.
 */
public interface XYPayCallback {
    void onPayComplete(String orderId);

    void onPayError(String msg);
}
