package com.xy.common.xysdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.xy.common.xysdk.Await;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.fusiontsjl.MainActivity;
import com.ys.soul.Soul;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

import xy.server.XyServer;

/**
 * Logs the game in without the login screen: MainActivity.SDKLogin hands the game's callback to the login
 * centre (openLogin), then a screen does what the password login screen does (login at the server,
 * completeLogin) and the login goes on to the game's success callback (loginAs).
 */
public final class GameLogin {
    private GameLogin() {
    }

    public static void openLogin(MainActivity game) throws Exception {
        if (XYLoginCenter.getUser() != null) {
            game.SDKLogout();
            Await.until("logout", () -> XYLoginCenter.getUser() == null);
        }
        // The login tap debounce compares uptimes; Robolectric starts each test's clock at 100 ms while the
        // statics stay, so the times of earlier tests are cleared and the tap comes a few seconds after start,
        // as on a device.
        Field taps = XYLoginCenter.class.getDeclaredField("lastSwitchTimes");
        taps.setAccessible(true);
        taps.set(null, new long[2]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final XYLoginCallback before = XYLoginCenter.callback;
        game.SDKLogin();
        // LoginWaiter waits for the settings, LoginDispatcher passes on after a 1 s debounce, LoginCheckTask
        // gives the game's callback to the login centre and opens the login screen.
        Await.until("login request", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return XYLoginCenter.callback != before;
        });
    }

    public static XYUserInfo loginAs(XyServer server, String account) throws Exception {
        Activity screen = Robolectric.buildActivity(BaseControlActivity.class).setup().get();
        server.addAccount(account, "pw123456");
        String url = StringUtils.AESencryption(screen, new StringBuilder("&account=" + account + "&password=pw123456"),
                "https://www.gamesdk.example/sdkv3/account/login");
        JSONObject result = new JSONObject(Soul.loopGet(url).execute().body().string()).getJSONObject("result");
        XYUserInfo user = new Gson().fromJson(StringUtils.AESdecrypt(result.getString("o"), result.getString("t")), XYUserInfo.class);
        user.account = account;
        user.password = "pw123456";
        user.type = "0";
        XYSdkPresenter.userInfo = user;
        XYLoginCenter.instance().completeLogin(screen, user);

        final String uid = "\"uid\":\"" + user.id + "\"";
        Await.until("login success at the game", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    if (m[1].equals("Run_LoginSuccessCallBack") && m[2].contains(uid)) {
                        return true;
                    }
                }
            }
            return false;
        });
        return user;
    }
}
