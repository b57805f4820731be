/*
 * Holds one lazily created instance that owns a single channel object, loaded by class name at
 * construction and kept for the life of the process. Every public method passes its arguments
 * straight to the channel, and onKeyDown returns the channel's answer unchanged. setUserListener
 * is the only method that writes into the channel, placing the listener in its protected field.
 * settings is kept here for the agreement page and is not passed to the channel.
 */
package com.xy.mid_common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.callback.UserListener;
import com.xy.mid_common.config.MidSettings;
import com.xy.mid_common.config.PayInfo;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.utils.LogUtil;

/**
 * Entry point of the mid layer. It creates the channel implementation and hands every game call on
 * to it.
 */
public class XYSdk {

    /** The channel implementation of this build; nothing names it, so it is created by name. */
    private static final String CHANNEL_CLASS = "com.xy.XYFunction";

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static XYSdk instance;

    /** Addresses for the agreement page. */
    public final MidSettings settings = new MidSettings();

    /**
     * Fixed at construction; every forwarding method uses this one object.
     */
    private final XYSDKInterface channel;

    private XYSdk() {
        channel = createChannel();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance, and with it only one
     * channel.
     */
    public static synchronized XYSdk getInstance() {
        if (instance == null) {
            instance = new XYSdk();
        }
        return instance;
    }

    private static XYSDKInterface createChannel() {
        try {
            // The class must exist, extend XYSDKInterface and have an accessible no-argument
            // constructor. A missing class, a failing constructor or a wrong type
            // (ClassCastException) all land in the catch.
            return (XYSDKInterface) Class.forName(CHANNEL_CLASS).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Without a channel class the base behaviour applies to every call.
            LogUtil.e("channel class not found: " + e);
            // This is an empty anonymous subclass, because XYSDKInterface is abstract. Every call
            // then gets the base defaults: for example, init succeeds at once and recharge fails
            // with code -1.
            return new XYSDKInterface() {
            };
        }
    }

    public void setUserListener(UserListener listener) {
        // Writes the channel's protected field directly, which is allowed because both classes
        // share a package; calling it again replaces the earlier listener.
        channel.mUserListener = listener;
    }

    public void initApplication(Application app) {
        channel.initApplication(app);
    }

    public void attachBaseContext(Application app, Context base) {
        channel.attachBaseContext(app, base);
    }

    public void onConfigurationChanged(Application app, Configuration newConfig) {
        channel.onConfigurationChanged(app, newConfig);
    }

    public void init(Activity activity, MidCallback callback) {
        // The callback may run before this returns, as it does with the base init.
        channel.init(activity, callback);
    }

    public void checkUpdate(Activity activity, MidCallback callback) {
        channel.checkUpdate(activity, callback);
    }

    public void login(Activity activity) {
        channel.login(activity);
    }

    public void logout(Activity activity) {
        channel.logout(activity);
    }

    public void recharge(Activity activity, PayInfo payInfo, MidCallback callback) {
        channel.recharge(activity, payInfo, callback);
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // The channel's boolean decides whether the key counts as handled.
        return channel.onKeyDown(activity, keyCode, event);
    }

    public void onBackPressed(Activity activity) {
        channel.onBackPressed(activity);
    }

    public void createRoleInfo(Activity activity, RoleInfo roleInfo) {
        channel.createRoleInfo(activity, roleInfo);
    }

    public void loadGameInfo(Activity activity, RoleInfo roleInfo) {
        channel.loadGameInfo(activity, roleInfo);
    }

    public void upgradeRoleInfo(Activity activity, RoleInfo roleInfo) {
        channel.upgradeRoleInfo(activity, roleInfo);
    }

    public void showUserAgrement(Activity activity) {
        channel.showUserAgrement(activity);
    }

    public void showHelpService(String uid, String sid, String role, String roleId, Activity activity) {
        channel.showHelpService(uid, sid, role, roleId, activity);
    }

    public void onSplashCreate(Activity activity, Bundle savedInstanceState) {
        channel.onSplashCreate(activity, savedInstanceState);
    }

    public void onSplashInit(Activity activity, MidCallback callback) {
        channel.onSplashInit(activity, callback);
    }

    public void onSplashShowUserAgreementNew(Activity activity, MidCallback callback) {
        // The agreement dialog and its callback come entirely from the channel.
        channel.onSplashShowUserAgreementNew(activity, callback);
    }

    public void onSplashDestroy(Activity activity) {
        channel.onSplashDestroy(activity);
    }

    public void onSplashGoToGameSplash(Activity activity) {
        channel.onSplashGoToGameSplash(activity);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // With the base behaviour this also registers the activity with ActivityManager.
        channel.onCreate(activity, savedInstanceState);
    }

    public void onResume(Activity activity) {
        channel.onResume(activity);
    }

    public void onStart(Activity activity) {
        channel.onStart(activity);
    }

    public void onRestart(Activity activity) {
        channel.onRestart(activity);
    }

    public void onPause(Activity activity) {
        channel.onPause(activity);
    }

    public void onStop(Activity activity) {
        channel.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        channel.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        channel.onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        channel.onConfigurationChanged(activity, newConfig);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        channel.onWindowFocusChanged(activity, hasFocus);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        channel.onSaveInstanceState(activity, outState);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        channel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        channel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
