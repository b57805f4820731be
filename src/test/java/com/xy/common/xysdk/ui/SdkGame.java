package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.xy.AppDriver;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.fusiontsjl.MainActivity;
import com.ys.soul.Soul;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * The game as the app runs it (MainActivity, so the game's login listener is in place through XYFunction), which has
 * asked for the login (SDKLogin); the login itself is a password login at the stand-in finished by
 * XYLoginCenter.completeLogin, as the login screen finishes it.
 */
final class SdkGame {
    final AppDriver driver = new AppDriver(null);
    final MainActivity game;

    SdkGame() {
        // A new process: the SDK's statics as a fresh start has them (the test JVM keeps them between tests).
        ReflectionHelpers.setStaticField(XYLoginCenter.class, "sInstance", null);
        ReflectionHelpers.setStaticField(XYLoginCenter.class, "lastSwitchTimes", new long[2]);
        ReflectionHelpers.setStaticField(XYSdkPresenter.class, "settings", null);
        XYSdkPresenter.isSdkSettings = false;
        ReflectionHelpers.setStaticField(StringUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(BaseControlActivity.class, "lastClickTime", 0L);
        XYLoginCenter.loginPending = true;
        XYLoginCenter.callback = null;
        StringUtils.isLogined = false;
        StringUtils.loginType = 0;
        StringUtils.isPayAction = false;
        StringUtils.isAminorID = false;
        UnityPlayer.messages.clear();
        // The phone permission was answered at the splash.
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        driver.held.add(XYLoginThemeActivity.class.getName());
        game = (MainActivity) driver.start(new Intent(driver.app, MainActivity.class));
        // The SDK drops a login asked for within 2 s of the device's start (switchAccountDebounced).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        game.SDKLogin();
    }

    /** Logs in with the account's password, as the login screen does, and lets the login chain run. */
    void login(String account, String password) throws Exception {
        // The login screen is up: the game's login callback is with the SDK.
        assertTrue(driver.runUntil(10000, () -> XYLoginCenter.callback != null));
        BaseControlActivity loginScreen = Robolectric.buildActivity(BaseControlActivity.class).setup().get();
        String url = StringUtils.AESencryption(loginScreen, new StringBuilder("&account=" + account + "&password=" + password),
                "https://www.gamesdk.example/sdkv3/account/login");
        JSONObject result = new JSONObject(Soul.loopGet(url).execute().body().string()).getJSONObject("result");
        XYUserInfo user = new Gson().fromJson(StringUtils.AESdecrypt(result.getString("o"), result.getString("t")), XYUserInfo.class);
        user.account = account;
        user.password = password;
        user.type = "0";
        XYSdkPresenter.userInfo = user;
        XYLoginCenter.instance().completeLogin(loginScreen, user);
    }

    android.app.Application app() {
        return driver.app;
    }

    boolean loggedIntoGame() {
        for (String[] m : UnityPlayer.messages.toArray(new String[0][])) {
            if (m[1].equals("Run_LoginSuccessCallBack")) {
                return true;
            }
        }
        return false;
    }

    /** Fills the real-name form on the top screen and sends it with its 确定 button. */
    void submitRealName(String name, String idNumber) {
        submitRealName(name, idNumber, "确定");
    }

    void submitRealName(String name, String idNumber, String button) {
        Activity form = driver.top();
        ((EditText) form.findViewById(ResourceHelper.getResourceId(form, "id", "et_name"))).setText(name);
        ((EditText) form.findViewById(ResourceHelper.getResourceId(form, "id", "et_card"))).setText(idNumber);
        driver.tap(button);
    }

    /** A valid 18-digit ID number (with its check digit) of someone who turned {@code years} a month ago. */
    static String idNumber(int years) {
        String body = "110101" + LocalDate.now().minusYears(years).minusMonths(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }
}
