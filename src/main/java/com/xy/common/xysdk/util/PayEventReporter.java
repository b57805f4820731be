/*
 * Each method maps an ad event to one openisclick call with "1" as its second argument. The uid
 * comes from the logged-in user unless the caller gives one.
 */
package com.xy.common.xysdk.util;

import android.content.Context;

import com.xy.common.xysdk.ui.XYSdkPresenter;

/**
 * Sends the register, create-role and pay events that were reported to an ad channel to the SDK's
 * own statistics as well (StringUtils.openisclick), marked with the channel (from).
 */
public class PayEventReporter {

    public static void reportRegister(String from, Context context) {
        // With from "gdt", the event name is "MediaRegister-gdt".
        StringUtils.openisclick(context, "1", currentUid(), "MediaRegister-" + from, "1");
    }

    public static void reportCreateRole(String roleUid, Context context) {
        StringUtils.openisclick(context, "1", roleUid, "MediaCreateRole", "1");
    }

    /** amount and money in yuan; orderId is "" for events that report a paying user, not an order. */
    public static void reportPay(Context context, String orderId, String amount, String from, String money, boolean sdkEnabled) {
        LogUtils.log("pay event order=" + orderId + " amount=" + amount + " from=" + from + " money=" + money + " sdk=" + sdkEnabled);
        // The amount goes where the other events pass "1". orderId, money and sdkEnabled reach
        // only the log.
        StringUtils.openisclick(context, "1", currentUid(), "MediaPay-" + from, amount);
    }

    private static String currentUid() {
        // With no logged-in user this is "", not null.
        return XYSdkPresenter.userInfo != null ? XYSdkPresenter.userInfo.id : "";
    }
}
