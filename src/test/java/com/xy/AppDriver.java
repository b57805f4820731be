package com.xy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in the Robolectric host as the system would: starts the manifest's LAUNCHER activity and then
 * every activity the app asks for, destroys each one that finishes, lets the main looper run while server replies
 * arrive on OkHttp threads, and (with an output) prints each new screen, dialog, toast and Unity message. Shared by
 * StartApp and the tests.
 */
public final class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Every activity started so far, oldest first. */
    public final List<Activity> activities = new ArrayList<>();
    /** Activities (class names) whose start is only recorded, in heldIntents: screens this run does not open. */
    public final List<String> held = new ArrayList<>();
    /** The started intents not opened here: those of held classes and those with no component. */
    public final List<Intent> heldIntents = new ArrayList<>();
    private final PrintStream out;
    private int toastsSeen, unitySeen, dialogsSeen;
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    public AppDriver(PrintStream out) {
        this.out = out;
        // A phone has been up for a while: the SDK's double-tap guards compare uptime with a last time of 0.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    /** Starts the LAUNCHER activity of the manifest, as the home screen does. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            controllers.put(activity, controller);
            activities.add(activity);
            print("screen " + cls.getName() + (activity.isFinishing() ? " (finished at once)" : ""), texts(activity.getWindow().getDecorView()));
            report();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run for up to timeoutMs of real time (the looper clock moves on with it), starting each
     * activity it asks for, until done is true. Returns done's last answer.
     */
    public boolean runUntil(long timeoutMs, BooleanSupplier done) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The system destroys a finished activity soon after.
            for (Activity a : new ArrayList<>(activities)) {
                if (a.isFinishing() && !a.isDestroyed()) {
                    controllers.get(a).pause().stop().destroy();
                }
            }
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null || held.contains(next.getComponent().getClassName())) {
                    heldIntents.add(next);
                    print("asks for " + next, null);
                } else {
                    start(next);
                }
            }
            report();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The newest activity that is still open, or null. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Taps the view showing text, on the dialog still showing or else on the top activity, as a user would. */
    public void tap(String text) {
        Dialog d = dialog();
        View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
        View view = viewWithText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + texts(root));
        }
        print("tap " + text, null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the newest open permission request in the system's dialog, as the user would; false if none. */
    public boolean answerPermissions(boolean allow) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            if (request == null || answered.contains(request)) {
                continue;
            }
            answered.add(request);
            int[] results = new int[request.requestedPermissions.length];
            if (allow) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            print((allow ? "allow " : "deny ") + String.join(", ", request.requestedPermissions), null);
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            shadowOf(Looper.getMainLooper()).idle();
            return true;
        }
        return false;
    }

    /** The newest started activity of that class, or null. */
    public <T extends Activity> T find(Class<T> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (cls.isInstance(activities.get(i))) {
                return cls.cast(activities.get(i));
            }
        }
        return null;
    }

    /** The newest dialog still showing, or null. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The text of every toast shown so far, oldest first. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(app).getShownToasts()) {
            texts.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(t), "text")));
        }
        return texts;
    }

    /** The visible texts under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** Whether the dialog still showing, or else the top activity, shows text. */
    public boolean shows(String text) {
        Dialog d = dialog();
        Activity top = top();
        View root = d != null ? d.getWindow().getDecorView() : top != null ? top.getWindow().getDecorView() : null;
        return root != null && viewWithText(root, text) != null;
    }

    /** The visible view under root that shows exactly text, or null. */
    public static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void report() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog d = dialogs.get(dialogsSeen);
            print("dialog", d.getWindow() == null ? null : texts(d.getWindow().getDecorView()));
        }
        List<String> toasts = toasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            print("toast " + toasts.get(toastsSeen), null);
        }
        for (; unitySeen < UnityPlayer.messages.size(); unitySeen++) {
            String[] m = UnityPlayer.messages.get(unitySeen);
            print("UnitySendMessage " + m[0] + "." + m[1] + " " + m[2], null);
        }
    }

    private void print(String what, List<String> texts) {
        if (out != null) {
            out.println("== " + what);
            if (texts != null) {
                if (texts.isEmpty()) {
                    out.println("   (no text)");
                }
                for (String t : texts) {
                    out.println("   " + t.replace('\n', ' '));
                }
            }
        }
    }
}
