/*
 * Thin static facade that mostly forwards to XYSdkPresenter. A few calls first store values in
 * shared singletons or statics (XYPayCenter, StringUtils, the presenter's flags), which the
 * forwarded call or later work then reads, so those assignments must come before the call. The
 * agreement path is the one asynchronous step: it waits on a latch off the UI thread.
 */
package com.xy.common.xysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.common.xysdk.ui.XYPayCenter;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.ui.XYUserCenterActivity;
import com.xy.common.xysdk.util.StringUtils;

import java.util.concurrent.CountDownLatch;

/**
 * Static entry of the SDK for the channel layer. Each call is handed to XYSdkPresenter; where the
 * presenter's parameter list differs, the values are placed so that each one reaches the server
 * field its name stands for.
 */
public class XYSdk {

    /** Overlay-permission screens answer with these request codes (Meizu check, settings page). */
    private static final int REQUEST_MEIZU_OVERLAY = 400;

    public static void init(Application application, String gameId, Boolean crashReportEnabled) {
        // Stored on the pay centre before the presenter's init runs, so later orders can take it
        // from there.
        XYPayCenter.instance().gameId = gameId;
        XYSdkPresenter.init(application, gameId, crashReportEnabled);
    }

    /** The SDK needs nothing from the base context; kept for channels that do. */
    public static void attachBaseContext(Application application) {
    }

    /**
     * No-op; the new base context is neither wrapped nor returned.
     */
    public static void attachBaseContext(Activity activity, Context newBase) {
    }

    public static void setUpdateCallBack(Activity activity, XYUpdateCallback callback) {
        // The activity argument is not used.
        XYSdkPresenter.setUpdateCallBack(callback);
    }

    public static void checkUpdate(Activity activity) {
        XYSdkPresenter.checkUpdate(activity);
    }

    /**
     * The agreement at start, before the game activity. Its screens take the page and their buttons
     * from the settings, which are not loaded that early: they are fetched first, and the agreement
     * (or, offline, the network dialog) shows once their answer is in (the latch login waits on).
     */
    public static void showUserAgrement(final Activity activity, final XY2UserAgreementCallback callback) {
        XYSdkPresenter.getSettings(activity);
        // Read once into a local, so the waiting thread awaits this latch even if the field is
        // later replaced.
        final CountDownLatch settingsLatch = XYLoginCenter.instance().initCountDownLatch;
        // The wait runs on a new thread so the UI thread stays free while settings load; the
        // agreement is then posted back with runOnUiThread because it builds views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the wait is interrupted, the stack trace is printed and the agreement is
                    // still shown, possibly before the settings are in.
                    settingsLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XYSdkPresenter.showUserAgrement(activity, callback);
                    }
                });
            }
        }).start();
    }

    public static void login(Activity activity, XYLoginCallback callback) {
        XYSdkPresenter.login(activity, callback);
    }

    public static void logout(Activity activity) {
        XYSdkPresenter.logout(activity);
    }

    /**
     * The presenter passes productCode, money, productName, serverId, roleId and requestId on to the
     * pay centre; the values it has no slot for (server name, role name and level, callback URL and
     * the two extras) are given to the pay centre here, for the order. The order is made for the
     * logged-in account, which is the uid the channel passes.
     */
    public static void recharge(Activity activity, XYPayCallback callback, String money, String orderId, String productId,
                                String productName, String serverId, String serverName, String uid, String roleId,
                                String roleName, String roleLevel, String callbackUrl, String extra1, String extra2) {
        // The extras are stored on the pay centre singleton before the presenter call, so the
        // order made from that call can read them.
        XYPayCenter.instance().setOrderExtras(serverName, roleName, roleLevel, callbackUrl, extra1, extra2);
        // Arguments follow the presenter's parameter order, not this method's; empty strings fill
        // the slots that have no value here.
        XYSdkPresenter.recharge(activity, callback, productId, roleId, productName, productName, serverId, roleName,
                money, "", "", roleLevel, "", orderId, "");
    }

    public static void exit(Activity activity, XYExitCallback callback) {
        XYSdkPresenter.exit(activity, callback);
    }

    /**
     * The presenter hands its arguments on to the role report shifted by one place (productName
     * lands in the server slot, serverId in the role-id slot, roleId in the role-name slot), so they
     * are given in that order here.
     */
    public static void createRole(Activity activity, String uid, String serverId, String serverName, String roleId,
                                  String roleName, String createRoleTime, String ext) {
        XYSdkPresenter.createRole(activity, uid, serverId, roleId, roleName, createRoleTime);
    }

    /** Same shift as createRole; the last slot carries the level. */
    public static void playLog(Activity activity, String uid, String serverId, String serverName, String roleId,
                               String roleName, String level, String ext) {
        XYSdkPresenter.playLog(activity, uid, serverId, roleId, roleName, level);
    }

    public static void updateRoleGrade(Activity activity, String uid, String serverId, String serverName, String roleId,
                                       String roleName, String level, String ext) {
        // Only the role id and the level reach the presenter for a level change.
        XYSdkPresenter.updateRoleGrade(activity, roleId, level);
    }

    public static void setSubQdLevel(boolean open, int level) {
        XYSdkPresenter.setSubQdLevel(open, level);
    }

    /** Sets which permissions the SDK asks for at start and whether it explains them first. */
    public static void setRequestPermission(boolean imei, boolean writeStorage, boolean explain) {
        // Plain static flags, so they only take effect if set before the presenter reads them when
        // it asks for permissions.
        XYSdkPresenter.isRequestImeiPermission = imei;
        XYSdkPresenter.isRequestWriteStoragePermission = writeStorage;
        XYSdkPresenter.isPermissionExplain = explain;
    }

    /** Customer service for the game's role: the service page is opened with this server and role. */
    public static void helpService(Activity activity, String sid, String roleName, String roleId) {
        // These statics keep their values after the call, so the service page reads the last
        // server and role given until they are set again.
        StringUtils.sid = sid;
        StringUtils.roleName = roleName;
        StringUtils.roleId = roleId;
        XYSdkPresenter.helpService(activity);
    }

    public static void getXYUserCenter(Activity activity) {
        // Opens the user centre directly, without going through the presenter.
        activity.startActivity(new Intent(activity, XYUserCenterActivity.class));
    }

    public static void onCreate(Activity activity) {
        XYSdkPresenter.onCreate(activity);
    }

    public static void onResume(Activity activity) {
        XYSdkPresenter.onResume(activity);
    }

    public static void onStart(Activity activity) {
        XYSdkPresenter.onStart(activity);
    }

    public static void onPause(Activity activity) {
        XYSdkPresenter.onPause(activity);
    }

    public static void onDestroy(Activity activity) {
        XYSdkPresenter.onDestroy(activity);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The game activity must forward this so that permission requests made by SDK screens,
        // such as the token-app download, get their answer.
        XYSdkPresenter.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Answers of the overlay-permission screens: once the permission is granted the float ball is
     * shown.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // resultCode is not used; the permission itself is checked again, and a denied or unknown
        // answer does nothing.
        if ((requestCode == REQUEST_MEIZU_OVERLAY || requestCode == XYSdkPresenter.REQUEST_ALERT_WINDOW_PERMISSION)
                && XYSdkPresenter.hasPermissionOnActivityResult(activity)) {
            XYLoginCenter.showFloatball(activity);
        }
    }

    // The presenter has no work for these lifecycle steps.

    public static void onRestart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
    }
}
