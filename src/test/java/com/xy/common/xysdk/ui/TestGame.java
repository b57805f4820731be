package com.xy.common.xysdk.ui;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.fusiontsjl.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game as a test plays it: MainActivity built directly, the server's replies (OkHttp threads) let in by
 * idling the main looper, and each activity the SDK starts launched when a test waits for it. Activities that
 * finish are destroyed, as the system would.
 */
final class TestGame {
    /** Robolectric restarts the uptime clock each test; each test starts an hour later, as a new session would. */
    private static long sessions;
    /** Wall-clock time of the last login request (the SDK's 2-second repeat guard reads the wall clock). */
    private static long lastLogin;

    final Application app = RuntimeEnvironment.getApplication();
    final MainActivity main;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private TestGame() {
        ShadowSystemClock.advanceBy(Duration.ofHours(++sessions));
        // The SDK's login state lives in statics, which outlive a Robolectric test: start as a new process.
        XYLoginCenter.loginPending = true;
        StringUtils.loginType = 0;
        StringUtils.isLogined = false;
        UnityPlayer.messages.clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(controller);
        main = controller.get();
        // The game runs a moment before it asks for login; SDK init answers meanwhile.
        pump(Duration.ofSeconds(3));
    }

    static TestGame start() {
        return new TestGame();
    }

    /** The game asks for login, as a player would: not twice within the SDK's repeat guard. */
    void login() {
        long wait = lastLogin + 2500 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastLogin = System.currentTimeMillis();
        main.SDKLogin();
    }

    /** Lets the server answer and the main looper run for the given virtual time. */
    void pump(Duration time) {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            step();
        }
    }

    private void step() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * Every SDK screen still open is destroyed, as when the process ends. The game activity is left: its
     * destruction makes the SDK report the user offline and exit the process.
     */
    void end() {
        for (int i = screens.size() - 1; i > 0; i--) {
            Activity a = screens.get(i).get();
            if (!a.isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
    }

    /** Waits (at most 20 s) until cond holds, or fails naming what did not happen. */
    void until(String what, BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            if (cond.getAsBoolean()) {
                return;
            }
            step();
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the SDK starts an activity of cls (other starts are passed over); returns its intent. */
    Intent started(Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        until(cls.getSimpleName() + " to start", () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until the SDK starts an activity of cls, and launches it. */
    <T extends Activity> T await(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, started(cls)).setup();
        screens.add(controller);
        step();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V view(Activity screen, String id) {
        V v = (V) screen.findViewById(ResourceHelper.getResourceId(screen, "id", id));
        assertTrue("no view " + id, v != null);
        return v;
    }

    void click(Activity screen, String id) {
        View v = view(screen, id);
        assertTrue(id + " is not shown", v.isShown());
        v.performClick();
        step();
    }

    /** The messages the game got for method, oldest first. */
    static List<String> unity(String method) {
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[0].equals("AndroidCallBack") && m[1].equals(method)) {
                    out.add(m[2]);
                }
            }
        }
        return out;
    }

    /** Waits for the login success message and returns it. */
    JSONObject loginSuccess() throws Exception {
        until("Run_LoginSuccessCallBack", () -> !unity("Run_LoginSuccessCallBack").isEmpty());
        return new JSONObject(unity("Run_LoginSuccessCallBack").get(0));
    }
}
