package com.xy.common.xysdk.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;
import com.xy.common.xysdk.Await;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.fusiontsjl.MainActivity;
import com.ys.floatingitem.FloatingItem;
import com.ys.soul.Soul;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import xy.server.XyServer;

/**
 * The game (MainActivity) started on a phone, with a player logged in through the server stand-in:
 * SDKLogin, then the password login the login screen sends and XYLoginCenter.completeLogin, as in
 * SavedAccountsTest. Also drives the floating ball with touches.
 */
final class GameSession {
    final ActivityController<MainActivity> controller;
    final MainActivity game;
    XYUserInfo user;

    private GameSession(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.game = controller.get();
    }

    static GameSession start() throws Exception {
        // A phone, not an emulator: on an emulator the SDK turns the shake (and the hide zone) off
        // (SimulatorChecker, XYSdkPresenter.onStart).
        ShadowBuild.setFingerprint("xiaomi/umi/umi:13/TKQ1/1:user/release-keys");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The phone-state permission is answered, so the SDK init goes on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // As in a fresh process (Robolectric keeps the statics of earlier tests but restarts the
        // uptime clock): nobody logged in, a login pending, no login screen open (the login screen
        // stand-in here is not XYLoginThemeActivity, which clears isOpening when it closes), no
        // login asked for in the last 2 s, and no login or shake through the 2 s wall-clock gate
        // they share (StringUtils.isFastClick: LoginDispatcher, XYSdkPresenter.handleShake).
        StringUtils.isLogined = false;
        XYLoginCenter.loginPending = true;
        XYLoginCenter.instance().isOpening = false;
        Field times = XYLoginCenter.class.getDeclaredField("lastSwitchTimes");
        times.setAccessible(true);
        Arrays.fill((long[]) times.get(null), 0);
        Field gate = StringUtils.class.getDeclaredField("lastClickTime");
        gate.setAccessible(true);
        gate.setLong(null, 0);
        GameSession session = new GameSession(Robolectric.buildActivity(MainActivity.class).setup());
        idle(3000);
        return session;
    }

    /** The game asks for the login; the player logs in with a password; the login screen closes. */
    void login(XyServer server, String account, String password) throws Exception {
        UnityPlayer.messages.clear();
        game.SDKLogin();
        Await.until("login screen", () -> {
            idle(200);
            return shadowOf(game).getNextStartedActivity() != null;
        });
        controller.pause();
        BaseControlActivity loginScreen = Robolectric.buildActivity(BaseControlActivity.class).setup().get();
        server.addAccount(account, password);
        String url = StringUtils.AESencryption(loginScreen, new StringBuilder("&account=" + account + "&password=" + password), "https://www.gamesdk.example/sdkv3/account/login");
        JSONObject result = new JSONObject(Soul.loopGet(url).execute().body().string()).getJSONObject("result");
        user = new Gson().fromJson(StringUtils.AESdecrypt(result.getString("o"), result.getString("t")), XYUserInfo.class);
        user.account = account;
        user.password = password;
        user.type = "0";
        XYSdkPresenter.userInfo = user;
        XYLoginCenter.instance().completeLogin(loginScreen, user);
        Await.until("login success sent to the game", () -> {
            idle(100);
            return UnityPlayer.messages.stream().anyMatch(m -> m[1].equals("Run_LoginSuccessCallBack"));
        });
        controller.resume();
        idle(600); // showFloatball waits 500 ms
        while (shadowOf(game).getNextStartedActivity() != null) {
            // screens started during the login are not looked at
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View ballView() {
        FloatingItem item = (FloatingItem) FloatingItem.get();
        return item == null ? null : item.getView();
    }

    /** A finger down at (x, y) on the screen, moved to each further point, and lifted there. */
    static void drag(View target, int... points) {
        long down = SystemClock.uptimeMillis();
        touch(target, down, MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            int steps = 5;
            for (int s = 1; s <= steps; s++) {
                touch(target, down, MotionEvent.ACTION_MOVE, points[i - 2] + (points[i] - points[i - 2]) * s / steps,
                        points[i - 1] + (points[i + 1] - points[i - 1]) * s / steps);
            }
        }
        touch(target, down, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
        idle(600); // the 500 ms snap to the side
    }

    static void tap(View target) {
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        drag(target, at[0] + 10, at[1] + 10);
    }

    private static void touch(View target, long down, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }
}
