/*
 * Connects the Unity game activity to the XYSdk singleton. Each activity and system callback it
 * overrides is passed on to the SDK with the activity. Public methods take plain strings and hand
 * them to the SDK: login and logout go straight through, while payment and the three role reports
 * are first packed into PayInfo or RoleInfo. Login and logout results return through
 * mUserListener, which sends messages to the Unity object "AndroidCallBack". In onCreate the order
 * matters: register the listener, then init, then the SDK's own onCreate.
 */
package com.xy.fusiontsjl;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.xy.mid_common.XYSdk;
import com.xy.mid_common.bean.XYUserInfo;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.callback.UserListener;
import com.xy.mid_common.config.PayInfo;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.config.XyConfig;
import com.xy.mid_common.utils.LogUtil;
import com.xy.mid_common.utils.XyUtil;
import com.ys.soul.Soul;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    public static final String CALLBACK_LOGIN = "90001";
    public static final String CALLBACK_LOGOUT = "90002";

    /**
     * Holds the bundle onCreate received, so the same bundle can be passed to XYSdk.onCreate after
     * init.
     */
    private Bundle mSavedInstanceState;

    private String uid = ""; //中心账号id

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LogUtil.e("SDKOnCreate");

        mSavedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);

        // Registered before init, so the SDK already holds the listener by the time init runs.
        XYSdk.getInstance().setUserListener(mUserListener);
        Soul.getUserAgent(getApplication());
        // Both init callbacks are empty, so the init outcome does not reach the game or the log
        // from here.
        XYSdk.getInstance().init(this, new MidCallback() {
            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
        //请注意 请注意 ↓ 一定要调用 该oncreate
        XYSdk.getInstance().onCreate(this, mSavedInstanceState);

        LogUtil.e("SDKOnCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        XYSdk.getInstance().onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        XYSdk.getInstance().onStart(this);
    }

    @Override
    protected void onPause() {
        // The SDK is told before super here and in onDestroy, but after super in the other
        // forwarded callbacks.
        XYSdk.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XYSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        XYSdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XYSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        XYSdk.getInstance().onDestroy(this);

        LogUtil.e("SDKOnDestroy");

        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XYSdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        XYSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        XYSdk.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        XYSdk.getInstance().onSaveInstanceState(this, outState);

    }

    @Override
    public void onBackPressed() {
        Log.i("Main", "onBackPressed");
        // super is not called, so the activity does not finish itself here; back handling is left
        // entirely to the SDK.
        XYSdk.getInstance().onBackPressed(this);

    }

    // 登录
    public void SDKLogin() {
        Log.i("Main", "SDKLogin");
        // The value "0" blocks login: a long toast is shown and the SDK is never called. Any other
        // value goes on to the SDK login.
        if (XyConfig.is_login.equals("0")) {
            Toast.makeText(this, "该游戏已限制登陆了，谢谢！", Toast.LENGTH_LONG).show();
            return;
        }
        XYSdk.getInstance().login(this);

    }

    // 登出
    public void SDKLogout() {
        Log.i("Main", "SDKLogout");
        XYSdk.getInstance().logout(this);

    }

    // 支付下单请求
    public void SDKPay(String rmb, String sdkUid, String role, String itemId, String proName, String roleId, String serverId, String orderId, String callbackUrl, String extra1, String extra2, String serverName, String roleLevel) {
        //参数都是统一的，请填写开发文档所对应的参数  中文注释行为 统一的注释
        Log.i("Main", "SDKPay");
        // Every argument is turned into a string before logging, so a null shows as "null".
        Log.v("SDKPay rmb: ", "" + rmb);
        Log.v("SDKPay SDKUid: ", "" + sdkUid);
        Log.v("SDKPay roleName: ", "" + role);
        Log.v("SDKPay itemId: ", "" + itemId);
        Log.v("SDKPay serverId: ", "" + serverId);
        Log.v("SDKPay orderId: ", "" + orderId);
        Log.v("SDKPay callbackUrl: ", "" + callbackUrl);
        Log.v("SDKPay extra1: ", "" + extra1);
        Log.v("SDKPay extra2: ", "" + extra2);

        // Returns with no message when XyUtil reports a rapid repeat call.
        if (XyUtil.isFastClick())
            return;

        // Same gate as login: "0" stops the payment with a toast before any PayInfo is built.
        if (XyConfig.is_pay.equals("0")) {
            Toast.makeText(this, "该游戏已限制支付，谢谢！", Toast.LENGTH_LONG).show();

            return;
        }

        // The caller's names are renamed here: rmb becomes money, itemId becomes productId, sdkUid
        // becomes gameUid and role becomes roleName.
        PayInfo payInfo = new PayInfo();
        payInfo.money = rmb;
        payInfo.productId = itemId;
        payInfo.productName = proName;
        payInfo.gameUid = sdkUid;
        payInfo.orderId = orderId;
        payInfo.serverId = serverId;
        payInfo.serverName = serverName;
        payInfo.roleId = roleId;
        payInfo.roleName = role;
        payInfo.roleLevel = roleLevel;
        payInfo.callbackUrl = callbackUrl;

        // extra1 is cleaned up. A null, an empty string or the literal text "null" all become "",
        // so "null" reaches the SDK as "". Any other value passes through unchanged.
        if (!TextUtils.isEmpty(extra1)) {
            if (extra1.equals("null")) {
                payInfo.extra1 = "";
            } else {
                payInfo.extra1 = extra1;
            }
        } else {
            payInfo.extra1 = "";
        }

        // Unlike extra1, extra2 is passed through as given, null included.
        payInfo.extra2 = extra2;

        // Both recharge callbacks are empty, so this method sends no payment result back to Unity.
        XYSdk.getInstance().recharge(this, payInfo, new MidCallback() {
            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    //角色初始化上传数据
    public void SDKLoginGame(String sdkUid, String sid, String roleId, String roleName, String serverName, String level, String birthday, String sociaty, String vip, String establish, String separater) {
        //参数都是统一的，请填写开发文档所对应的参数  中文注释行为 统一的注释

        Log.i("Main", "SDKLoginGame");
        Log.i("SDKLoginGame", "uid=" + sdkUid);
        Log.i("SDKLoginGame", "sid=" + sid);
        Log.i("SDKLoginGame", "roleId=" + roleId);

        // Of the eleven arguments, only uid, server id and name, role id and name, level and
        // establish (as createRoleTime) reach RoleInfo. birthday, sociaty, vip and separater are
        // dropped. SDKCreateRole and SDKPlayerInfo build the same object.
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.uid = sdkUid;
        roleInfo.serverId = sid;
        roleInfo.serverName = serverName;
        roleInfo.roleId = roleId;
        roleInfo.roleName = roleName;
        //设置等级
        roleInfo.level = level;
        roleInfo.createRoleTime = establish;

        // The three role methods differ only in this final call: loadGameInfo here, createRoleInfo
        // when a role is created, and upgradeRoleInfo on a level-up.
        XYSdk.getInstance().loadGameInfo(this, roleInfo);
    }

    //创建角色
    public void SDKCreateRole(String sdkUid, String sid, String roleId, String roleName, String serverName, String level, String birthday, String sociaty, String vip, String establish, String separater) {
        //参数都是统一的，请填写开发文档所对应的参数  中文注释行为 统一的注释
        Log.i("Main", "SDKCreateRole");
        Log.i("SDKCreateRole", "uid=" + sdkUid);
        Log.i("SDKCreateRole", "sid=" + sid);
        Log.i("SDKCreateRole", "roleId=" + roleId);
        Log.i("SDKCreateRole", "roleName=" + roleName);

        RoleInfo roleInfo = new RoleInfo();
        roleInfo.uid = sdkUid;
        roleInfo.serverId = sid;
        roleInfo.serverName = serverName;
        roleInfo.roleId = roleId;
        roleInfo.roleName = roleName;
        //设置等级
        roleInfo.level = level;
        roleInfo.createRoleTime = establish;
        XYSdk.getInstance().createRoleInfo(this, roleInfo);
    }

    // 角色升级或者职业变化时
    public void SDKPlayerInfo(String sdkUid, String sid, String roleId, String roleName, String serverName, String level, String birthday, String sociaty, String vip, String establish, String separater) {
        //参数都是统一的，请填写开发文档所对应的参数  中文注释行为 统一的注释
        Log.i("Main", "SDKPlayerInfo");
        Log.i("SDKPlayerInfo", "serverId=" + sid);
        Log.i("SDKPlayerInfo", "area=" + serverName);
        Log.i("SDKPlayerInfo", "role=" + roleName);
        Log.i("SDKPlayerInfo", "rank=" + level);
        Log.i("SDKPlayerInfo", "sociaty=" + sociaty);

        RoleInfo roleInfo = new RoleInfo();
        roleInfo.uid = sdkUid;
        roleInfo.serverId = sid;
        roleInfo.serverName = serverName;
        roleInfo.roleId = roleId;
        roleInfo.roleName = roleName;
        //设置等级
        roleInfo.level = level;
        roleInfo.createRoleTime = establish;

        XYSdk.getInstance().upgradeRoleInfo(this, roleInfo);
    }

    /**
     * Created when the field is initialised, so it already exists when onCreate registers it with
     * the SDK.
     */
    private UserListener mUserListener = new UserListener() {

        @Override
        public void loginSuccess(XYUserInfo userInfo) {

            // If a put throws, the exception is swallowed. Unity still gets the JSON with the
            // fields added before the failure. "channel" is BuildConfig.game_channel.
            JSONObject json = new JSONObject();
            try {
                // gid comes from XyConfig.gameId, which MyApp sets to "653" at startup, so the
                // JSON starts like {"gid":"653","uid":...}.
                json.put("gid", XyConfig.gameId);
                json.put("uid", userInfo.id);
                json.put("nickName", userInfo.nickName);
                json.put("sex", userInfo.sex);
                json.put("token", userInfo.token);
                json.put("channel", BuildConfig.game_channel);
                json.put("loginTime", userInfo.loginTime);

            } catch (Exception e) {

            }
            //登陆成功回调
            UnityPlayer.UnitySendMessage("AndroidCallBack", "Run_LoginSuccessCallBack", json.toString());

            LogUtil.e("loginSuccess uid = " + userInfo.id);

        }

        @Override
        public void loginFail(int code, String msg) {

        }

        @Override
        public void logout() {
            //登出成功回调(发送提示等)
            UnityPlayer.UnitySendMessage("AndroidCallBack",
                    "Run_LoginOutCallBack", "");

            LogUtil.e("logout = ");

        }
    };

    public void showUserAgrement() {
        XYSdk.getInstance().showUserAgrement(this);
        Log.e("xysdk", "SDKCallUserAgreement");
    }

    /**
     * 调用客服中心
     */
    public void helpService(String SDKUid, String sid, String role, String roleId) {
        Log.e("XYSDK", "helpService SDKUid:" + SDKUid + "||sid:" + sid + "||roleName:" + role + "||roleId:" + roleId);
        // The SDK takes the same values in the same order, with the activity moved to the end.
        XYSdk.getInstance().showHelpService(SDKUid, sid, role, roleId, this);
    }


    // 物理返回按钮响应处理,一定要添加进代码中
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Only back-key down events reach the SDK, and its return value decides whether the event
        // counts as handled. Every other key returns false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            return XYSdk.getInstance().onKeyDown(this, keyCode, event);
        }
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("xysdk", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs after super, so the activity's own result handling comes first.
        XYSdk.getInstance().onActivityResult(this, requestCode, resultCode, intent);
    }


}
