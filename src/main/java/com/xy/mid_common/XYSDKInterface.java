/*
 * Defines every game-facing call the mid layer forwards. Each default does nothing, succeeds at
 * once, or fails with code -1 and a message. XYSdk holds one instance and calls these in the
 * game's lifecycle order. Besides the callbacks, only the splash agreement flow and onCreate have
 * side effects. Subclasses share userInfo and the listeners as protected state.
 */
package com.xy.mid_common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.xy.mid_common.bean.XYUserInfo;
import com.xy.mid_common.callback.H5Listener;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.callback.UserListener;
import com.xy.mid_common.config.PayInfo;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.ui.XYUserNewAgreementPrivacyActivity;
import com.xy.mid_common.utils.ActivityManager;
import com.xy.mid_common.utils.LogUtil;
import com.xy.mid_common.utils.PreferenceUtil;

/**
 * Base of a channel implementation. XYSdk creates the channel class and forwards every game call to
 * it; these bodies are what a channel gets when it does not override a call.
 */
public abstract class XYSDKInterface {

    /** The logged-in user, set by the channel on login success. */
    protected XYUserInfo userInfo;
    /**
     * Null until XYSdk.setUserListener assigns it directly; anything reading it before then sees
     * null.
     */
    protected UserListener mUserListener;
    /** Nothing in the game sets an H5 listener, so H5 page events are only logged. */
    protected H5Listener mH5Listener = new H5Listener() {
        @Override
        public void refresh() {
            LogUtil.e("H5 refresh (no listener set)");
        }

        @Override
        public void indexWeb() {
            LogUtil.e("H5 indexWeb (no listener set)");
        }
    };

    /**
     * The Application-level hooks do nothing by default.
     */
    public void initApplication(Application app) {
    }

    public void attachBaseContext(Application app, Context base) {
    }

    public void attachBaseContext(Activity activity, Context newBase) {
    }

    public void onConfigurationChanged(Application app, Configuration newConfig) {
    }

    /** A channel with no init step of its own is ready at once. */
    public void init(Activity activity, MidCallback callback) {
        // Calls back synchronously with a null Bundle, so the callback runs before init returns.
        callback.onSuccess(null);
    }

    /** Without an update check every build is current; onFail tells the splash to go on. */
    public void checkUpdate(Activity activity, MidCallback callback) {
        callback.onFail(-1, "无需更新Apk");
    }

    public void login(Activity activity) {
    }

    public void logout(Activity activity) {
    }

    public void recharge(Activity activity, PayInfo payInfo, MidCallback callback) {
        // Fails synchronously with code -1, so a channel without its own recharge never starts a
        // payment.
        callback.onFail(-1, "当前渠道不支持支付");
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Returning false leaves the key event unhandled, so the activity's own handling
        // continues.
        return false;
    }

    public void onBackPressed(Activity activity) {
    }

    public void createRoleInfo(Activity activity, RoleInfo roleInfo) {
    }

    public void loadGameInfo(Activity activity, RoleInfo roleInfo) {
    }

    public void upgradeRoleInfo(Activity activity, RoleInfo roleInfo) {
    }

    /** Opens the agreement and privacy page of the mid layer. */
    public void showUserAgrement(Activity activity) {
        // Started as a new screen over the given activity, with no result expected.
        activity.startActivity(new Intent(activity, XYUserNewAgreementPrivacyActivity.class));
    }

    public void showHelpService(String uid, String sid, String role, String roleId, Activity activity) {
        // Only logs a message; the arguments are ignored.
        LogUtil.e("showHelpService: no help centre in this channel");
    }

    public void onSplashCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onSplashInit(Activity activity, MidCallback callback) {
        // Succeeds at once with a null Bundle.
        callback.onSuccess(null);
    }

    /**
     * Asks for the agreement at the splash, unless the splash turned this off or the user has
     * already agreed. Agreeing goes on (onSuccess); refusing leaves the splash waiting (onFail).
     */
    public void onSplashShowUserAgreementNew(final Activity activity, final MidCallback callback) {
        // Two stored flags decide this: the splash's show-agreement switch and whether the user
        // has already agreed. Either one lets the flow continue with no dialog.
        if (!PreferenceUtil.isShowUserAgreement(activity) || PreferenceUtil.isUserAgreementAccepted(activity)) {
            callback.onSuccess(null);
            return;
        }
        // The dialog is not cancelable, so back or an outside tap cannot close it without a
        // choice.
        new AlertDialog.Builder(activity)
                .setTitle("用户协议及隐私协议")
                .setMessage("请您阅读并同意《用户协议》和《隐私政策》后进入游戏。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The acceptance is stored before onSuccess, so the next launch skips the
                        // dialog.
                        PreferenceUtil.setUserAgreementAccepted(activity, true);
                        callback.onSuccess(null);
                    }
                })
                .setNeutralButton("查看协议", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showUserAgrement(activity);
                        // The dialog closes on any button; it is asked again on return.
                        onSplashShowUserAgreementNew(activity, callback);
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is stored on refusal, so the next call shows the dialog again.
                        callback.onFail(-1, "未同意用户协议");
                    }
                })
                .show();
    }

    public void onSplashDestroy(Activity activity) {
    }

    public void onSplashGoToGameSplash(Activity activity) {
    }

    /** The game activity joins the activities that leaving the game closes. */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // A channel that overrides onCreate without calling super leaves the game activity
        // unregistered.
        ActivityManager.getInstance().addActivity(activity);
    }

    public void onResume(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
