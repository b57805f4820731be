package com.xy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.xy.common.xysdk.Interface.XY2UserAgreementCallback;
import com.xy.common.xysdk.Interface.XYUpdateCallback;
import com.xy.common.xysdk.XYSdk;
import com.xy.common.xysdk.data.XY2Settings;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.XYExitCallback;
import com.xy.common.xysdk.ui.XYLoginCallback;
import com.xy.common.xysdk.ui.XYPayCallback;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.mid_common.XYSDKInterface;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.config.ChannelConfig;
import com.xy.mid_common.config.PayInfo;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.config.XyConfig;
import com.xy.mid_common.utils.ActivityManager;
import com.xy.mid_common.utils.LogUtil;

/**
 * Binds the mid_common interface to XYSdk. Each override runs the base handling first, then
 * forwards to XYSdk.
 */
public class XYFunction extends XYSDKInterface {

    @Override
    public void initApplication(Application app) {
        super.initApplication(app);
        XYSdk.init(app, XyConfig.gameId,XyConfig.XYisbugly);
    }

    @Override
    public void attachBaseContext(Application app, Context base) {
        super.attachBaseContext(app, base);
        XYSdk.attachBaseContext(app);
    }

    @Override
    public void onSplashShowUserAgreementNew(Activity activity, final MidCallback callback) {
        // The SDK's own agreement replaces the base one: accepting it goes on (onSuccess), refusing
        // it counts down and leaves the app.
        XYSdk.showUserAgrement(activity, new XY2UserAgreementCallback() {
            @Override
            public void success() {
                callback.onSuccess(null);
            }
        });
    }

    @Override
    public void showUserAgrement(Activity activity) {
        // The mid layer's agreement page shows the addresses of the SDK's settings.
        XY2Settings settings = XYSdkPresenter.getSettings(activity);
        if (settings != null) {
            com.xy.mid_common.XYSdk.getInstance().settings.agreementUrl = settings.agreementUrl;
            com.xy.mid_common.XYSdk.getInstance().settings.privacyUrl = settings.privacyUrl;
        }
        super.showUserAgrement(activity);
    }

    @Override
    public void checkUpdate(final Activity activity, final MidCallback callback) {
        // The callback is registered before the check starts. A status of true means an update is
        // available and maps to onSuccess. A status of false maps to onFail(-1), and the splash
        // treats that as the signal to continue.
        XYSdk.setUpdateCallBack(activity, new XYUpdateCallback() {
            @Override
            public void onUpdateStatus(boolean status) {
                if (status) {
                    callback.onSuccess(null);
                } else {
                    callback.onFail(-1, "无需更新Apk");
                }
            }
        });
        XYSdk.checkUpdate(activity);
    }

    @Override
    public void login(Activity activity) {
        super.login(activity);
        XYSdk.login(activity, new XYLoginCallback() {
            @Override
            public void onLoginSuccess(XYUserInfo xyUserInfo) {
                // Copies the SDK user into the shared userInfo. Recharge and the role calls read
                // userInfo.id, so they need a successful login first.
                userInfo = new com.xy.mid_common.bean.XYUserInfo(xyUserInfo.id, xyUserInfo.nickName, xyUserInfo.sex, xyUserInfo.headImgUrl, xyUserInfo.token, xyUserInfo.loginTime);
                userInfo.bangWx = xyUserInfo.bangWx;
                mUserListener.loginSuccess(userInfo);
            }

            // A cancelled login sends nothing to mUserListener, so the caller gets neither success
            // nor failure.
            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginError(String msg) {
                // Every login error is reported with code -3 and the SDK message.
                mUserListener.loginFail(-3, msg);
            }

            @Override
            public void onLogout() {
                mUserListener.logout();
            }

            @Override
            public void refresh() {
                // Both H5 callbacks go to mH5Listener, so it must be set before login.
                mH5Listener.refresh();
            }

            @Override
            public void indexWeb() {
                mH5Listener.indexWeb();
            }
        });

    }

    @Override
    public void logout(Activity activity) {
        super.logout(activity);
        XYSdk.logout(activity);
    }

    @Override
    public void recharge(Activity activity, PayInfo payInfo, final MidCallback callback) {
        XYSdk.recharge(activity, new XYPayCallback() {
            @Override
            public void onPayComplete(String orderId) {
                // The SDK order id is not passed on. Success carries null data.
                callback.onSuccess(null);
            }

            @Override
            public void onPayError(String error) {
                // Every payment error is reported with code -1 and the SDK text.
                callback.onFail(-1, error);
            }
        }, payInfo.money, payInfo.orderId, payInfo.productId, payInfo.productName, payInfo.serverId, payInfo.serverName,
                userInfo.id, payInfo.roleId, payInfo.roleName, payInfo.roleLevel, payInfo.callbackUrl, payInfo.extra1, payInfo.extra2);
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // keyCode is not checked, so every key routed here opens the SDK exit flow. Returning true
        // marks the event as handled.
        XYSdk.exit(activity, new XYExitCallback() {
            @Override
            public void onExitSuccess() {
                // exitApp runs only after the user confirms. Cancelling leaves the game running.
                ActivityManager.getInstance().exitApp();
            }

            @Override
            public void onExitCancel() {

            }
        });
        return true;
    }

    @Override
    public void createRoleInfo(Activity activity, RoleInfo roleInfo) {
        // createRole takes createRoleTime in the slot where playLog and updateRoleGrade take the
        // role level.
        XYSdk.createRole(activity, userInfo.id,
                roleInfo.serverId,
                roleInfo.serverName,
                roleInfo.roleId,
                roleInfo.roleName,
                roleInfo.createRoleTime,
                roleInfo.ext);
    }

    @Override
    public void loadGameInfo(Activity activity, RoleInfo roleInfo) {
        XYSdk.playLog(activity, userInfo.id,
                roleInfo.serverId,
                roleInfo.serverName,
                roleInfo.roleId,
                roleInfo.roleName,
                roleInfo.level,
                roleInfo.ext);
    }

    @Override
    public void upgradeRoleInfo(Activity activity, RoleInfo roleInfo) {
        LogUtil.e("xyfun " + " upgradeRoleInfo = " + roleInfo.level);
        XYSdk.updateRoleGrade(activity, userInfo.id,
                roleInfo.serverId,
                roleInfo.serverName,
                roleInfo.roleId,
                roleInfo.roleName,
                roleInfo.level,
                roleInfo.ext);
    }

    @Override
    public void showHelpService(String uid, String sid, String role, String roleId, Activity activity) {
        XYSdk.helpService(activity, sid, role, roleId);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        XYSdk.onCreate(activity);
        // This is applied only when the channel config enables isSubQdLevel.
        if (ChannelConfig.isSubQdLevel) {
            XYSdk.setSubQdLevel(true, 450);
        }
    }

    @Override
    public void attachBaseContext(Activity activity, Context newBase) {
        super.attachBaseContext(activity, newBase);
        // This is the activity-level counterpart of the Application overload above. Both must be
        // forwarded.
        XYSdk.attachBaseContext(activity, newBase);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        XYSdk.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        XYSdk.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        XYSdk.onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        XYSdk.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        XYSdk.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        XYSdk.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        super.onNewIntent(activity, intent);
        XYSdk.onNewIntent(activity, intent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        super.onConfigurationChanged(activity, newConfig);
        XYSdk.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        super.onWindowFocusChanged(activity, hasFocus);
        XYSdk.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        super.onSaveInstanceState(activity, outState);
        XYSdk.onSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        XYSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // Forwarded for every request code. The SDK filters out the codes it does not own.
        XYSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
