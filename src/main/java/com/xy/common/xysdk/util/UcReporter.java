/*
 * Wraps GismSDK analytics. init builds the config with a channel made of StringUtils.appid and aid
 * joined by a hyphen. The launch, exit, create-role and purchase reports return early until init
 * has succeeded. reportCreateRole also suppresses an immediate repeat for the same uid, using a
 * static last-uid field that a delayed task clears.
 */
package com.xy.common.xysdk.util;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.event.CustomGismEvent;

public class UcReporter {
    private static boolean initialized;
    /**
     * Last uid sent as createRole; an empty value lets the next non-empty uid send.
     */
    private static String lastRoleUid = "";

    public static void reportMobileRegister() {
        reportRegister("mobile");
    }

    public static void init(Application application, String appID, String appName) {
        LogUtils.log("UC init");
        try {
            GismConfig config = GismConfig.newBuilder(application)
                    .appID(appID)
                    .appName(appName)
                    .appChannel(StringUtils.appid + "-" + StringUtils.aid)
                    .build();
            GismSDK.init(config);
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportExit() {
        if (!initialized) {
            return;
        }
        try {
            LogUtils.log("上报uc exitApp");
            GismSDK.onExitApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportRegister(String registerType) {
        LogUtils.log("上报uc appUCRegister");
        try {
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                    .isRegisterSuccess(true)
                    .registerType(registerType)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportLaunch() {
        if (!initialized) {
            return;
        }
        try {
            LogUtils.log("上报uc launchApp");
            GismSDK.onLaunchApp();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    public static void reportCreateRole(String uid) {
        if (!initialized) {
            return;
        }
        try {
            LogUtils.log("上报uc创角数据 = " + uid);
            // Trace: uid A sends and stores A. A second A within 5 s is skipped and clears the
            // field to empty, so a third A sends again.
            if (!TextUtils.equals(lastRoleUid, uid)) {
                GismSDK.onEvent(((CustomGismEvent.Builder) GismEventBuilder.onCustomEvent()
                        .action("createRole")
                        .putKeyValue("uid", uid))
                        .build());
            } else {
                uid = "";
            }
            lastRoleUid = uid;
        } catch (Exception error) {
            error.printStackTrace();
        }
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread. The reset is posted on every call that passes the
        // initialized check, even when the send threw.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lastRoleUid = "";
            }
        }, 5000);
    }

    public static void reportPurchase(String money) {
        if (!initialized) {
            return;
        }
        LogUtils.log("上报uc支付数据 =" + money);
        try {
            // A non-numeric money string makes Float.parseFloat throw; the exception is caught and
            // nothing is sent.
            GismSDK.onEvent(GismEventBuilder.onPayEvent()
                    .isPaySuccess(true)
                    .payAmount(Float.parseFloat(money))
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
