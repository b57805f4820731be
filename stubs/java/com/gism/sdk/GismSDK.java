// Stand-in for the Gism (UC) ad-tracking SDK (GismSDK). No network: it logs each call and event.
package com.gism.sdk;

import android.util.Log;

import com.gism.sdk.event.GismEvent;

public class GismSDK {
    private static final String TAG = "GismSDK";

    public static void init(GismConfig config) {
        Log.i(TAG, "init appId=" + config.appId + " appName=" + config.appName + " channel=" + config.appChannel);
    }

    public static void onLaunchApp() {
        Log.i(TAG, "onLaunchApp");
    }

    public static void onExitApp() {
        Log.i(TAG, "onExitApp");
    }

    public static void onEvent(GismEvent event) {
        Log.i(TAG, "onEvent " + event);
    }
}
