package com.xy.common.xysdk.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.xy.common.xysdk.Await;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.fusiontsjl.MainActivity;
import com.ys.soul.Soul;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import xy.server.XyServer;

/** A logged-in user without the login screen (another issue's), and the screens the app starts. */
public final class GameLogin {
    private GameLogin() {
    }

    /** What the SDK last reported through its login callback. */
    private static volatile XYUserInfo loggedIn;
    private static volatile String loginError;
    private static long lastLogin;

    /**
     * The game (MainActivity) comes up. Its login request (SDKLogin) waits for the start-up flow, which is
     * another issue's; the login callback that request hands to the SDK is put in place here instead.
     */
    public static MainActivity game() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        XYLoginCenter.callback = new XYLoginCallback() {
            @Override
            public void onLoginSuccess(XYUserInfo userInfo) {
                loggedIn = userInfo;
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onLoginError(String msg) {
                loginError = msg;
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void refresh() {
            }

            @Override
            public void indexWeb() {
            }
        };
        return game;
    }

    /**
     * The password login as the login screen sends it, then completeLogin on a stand-in for the login screen;
     * returns once the SDK reported the login. The account is created at the stand-in if new.
     */
    public static XYUserInfo login(XyServer server, String account) throws Exception {
        Activity loginScreen = Robolectric.buildActivity(BaseControlActivity.class).setup().get();
        if (server.account(account) == null) {
            server.addAccount(account, "pw123456");
        }
        String url = StringUtils.AESencryption(loginScreen, new StringBuilder("&account=" + account + "&password=pw123456"), "https://www.gamesdk.example/sdkv3/account/login");
        JSONObject result = new JSONObject(Soul.loopGet(url).execute().body().string()).getJSONObject("result");
        XYUserInfo user = new Gson().fromJson(StringUtils.AESdecrypt(result.getString("o"), result.getString("t")), XYUserInfo.class);
        user.account = account;
        user.password = "pw123456";
        user.type = "0";
        XYSdkPresenter.userInfo = user;
        loggedIn = null;
        loginError = null;
        XYLoginCenter.instance().completeLogin(loginScreen, user);
        until("login callback", () -> loggedIn == user || loginError != null);
        if (loginError != null) {
            fail("login error: " + loginError);
        }
        return user;
    }

    /**
     * Waits for a condition while the main looper runs, its clock going on 100 ms a step (the login flow posts
     * delayed steps); about 10 s of real time at most.
     */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start the given screen (other starts are passed over) and brings it up. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        until(screen.getSimpleName() + " started", () -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(screen, found[0]).setup();
    }

    /** The view of a screen (or of a list row) by id name. */
    public static View view(View root, String id) {
        return root.findViewById(ResourceHelper.getResourceId(root.getContext(), "id", id));
    }

    public static View view(Activity screen, String id) {
        return view(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    /** Fails if the app started the given screen (the started screens so far are used up). */
    public static void assertNotStarted(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                fail(screen.getSimpleName() + " was started");
            }
        }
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
        // LoginDispatcher drops a login asked for within 2 s of wall-clock time of the last one.
        Thread.sleep(Math.max(0, lastLogin + 2500 - System.currentTimeMillis()));
        lastLogin = System.currentTimeMillis();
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
