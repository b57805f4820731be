/*
 * Drives the app inside Robolectric the way the system and a player would. Three collections model
 * the activity stack: activities holds everything started, resumed holds those in front, and
 * controllers holds each activity's Robolectric controller for pause, stop and destroy. start,
 * runUntil and top keep them in step. runUntil is the main loop: it idles the main looper in 20 ms
 * steps, opens activities the app asks for unless they are held, destroys finished ones, resumes
 * the new top and prints what is new. The login helpers build on it with wall-clock timeouts,
 * because server replies arrive on other threads.
 */
package com.xy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.chinatelecom.account.sdk.CtAuth;

import com.unity3d.player.UnityPlayer;
import com.xy.common.xysdk.data.XYUserInfo;
import com.xy.common.xysdk.ui.BaseControlActivity;
import com.xy.common.xysdk.ui.OneClickLoginHelper;
import com.xy.common.xysdk.ui.XYChangeAccountActivity;
import com.xy.common.xysdk.ui.XYLoginCenter;
import com.xy.common.xysdk.ui.XYLoginThemeActivity;
import com.xy.common.xysdk.ui.XYSdkPresenter;
import com.xy.common.xysdk.util.ResourceHelper;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.fusiontsjl.MainActivity;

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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import xy.server.XyServer;

/**
 * Runs the app in the Robolectric host as the system would: starts the manifest's LAUNCHER activity and then
 * every activity the app asks for, destroys each one that finishes, lets the main looper run while server replies
 * arrive on OkHttp threads, and (with an output) prints each new screen, dialog, toast and Unity message. Shared by
 * StartApp and the tests.
 */
public final class AppDriver {
    /** The wall-clock time of the game's last SDKLogin. */
    private static long lastLogin;
    /**
     * The application Robolectric created. Permissions, toasts and started intents are all read
     * from or written to its shadow.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /** The game, when started by startGame. */
    public MainActivity game;
    /** Every activity started so far, oldest first. */
    public final List<Activity> activities = new ArrayList<>();
    /** Activities (class names) whose start is only recorded, in heldIntents: screens this run does not open. */
    public final List<String> held = new ArrayList<>();
    /** The started intents not opened here: those of held classes and those with no component. */
    public final List<Intent> heldIntents = new ArrayList<>();
    /**
     * Null turns off all printing; the stack is still driven the same way.
     */
    private final PrintStream out;
    /**
     * How many dialogs, toasts and Unity messages report has already printed. Only entries past
     * these indexes are printed.
     */
    private int toastsSeen, unitySeen, dialogsSeen;
    /**
     * getLastRequestedPermission keeps returning a request after it has been handled, so answered
     * requests are remembered here.
     */
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    /**
     * Keyed by activity instance, so each one can be moved through its later lifecycle steps.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** Open activities in the resumed state; the others are paused under a newer one. */
    private final Set<Activity> resumed = new HashSet<>();

    public AppDriver(PrintStream out) {
        this.out = out;
        // A phone has been up for a while: the SDK's double-tap guards compare uptime with a last time of 0.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    /** The SDK's statics as a new process has them (the test JVM keeps them between tests). */
    public static void freshProcess() {
        // Each line below resets one static that a run sets, whether login state, settings, click
        // times or singletons, so nothing from one test leaks into the next.
        ReflectionHelpers.setStaticField(XYLoginCenter.class, "sInstance", null);
        ReflectionHelpers.setStaticField(XYLoginCenter.class, "lastSwitchTimes", new long[2]);
        ReflectionHelpers.setStaticField(XYLoginCenter.class, "loginPending", true);
        ReflectionHelpers.setStaticField(XYSdkPresenter.class, "settings", null);
        ReflectionHelpers.setStaticField(StringUtils.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(BaseControlActivity.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(OneClickLoginHelper.class, "instance", null);
        // The singleton outlives each test, so its app id is cleared on the instance itself.
        ReflectionHelpers.setField(CtAuth.getInstance(), "appId", null);
        XYSdkPresenter.isSdkSettings = false;
        XYLoginCenter.callback = null;
        StringUtils.isLogined = false;
        StringUtils.isOneClickLogin = false;
        StringUtils.loginType = 0;
        StringUtils.isPayAction = false;
        StringUtils.isAminorID = false;
        StringUtils.isHideFloat = false;
        StringUtils.account = "";
        StringUtils.isetpass = StringUtils.loginPhone = StringUtils.bindPhone = StringUtils.pwdPhone = null;
        // With the recorded messages cleared, unity() counts start from zero in each test.
        UnityPlayer.messages.clear();
    }

    /** A new process with the game (MainActivity) up, the phone permission answered at an earlier start. */
    public static AppDriver startGame(PrintStream out) {
        freshProcess();
        AppDriver driver = new AppDriver(out);
        // Granted before the game starts, so no permission dialog needs answering.
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        driver.game = (MainActivity) driver.start(new Intent(driver.app, MainActivity.class));
        // The game runs a moment before it asks for the login; the SDK's start requests answer meanwhile.
        driver.runUntil(3000, () -> XYSdkPresenter.getSettings(driver.game) != null && XYSdkPresenter.config != null);
        // done is always false, so this runs for the full 500 ms.
        driver.runUntil(500, () -> false);
        return driver;
    }

    /**
     * The game asks for the login (SDKLogin) and the player logs in with a password on the login screen;
     * returns the SDK's user once the game has the login.
     */
    public XYUserInfo login(String account, String password) {
        return awaitLogin(() -> tryLogin(account, password));
    }

    /** SDKLogin, then the account and password typed on the login screen and its login button tapped. */
    public XYLoginThemeActivity tryLogin(String account, String password) {
        XYLoginThemeActivity screen = openLogin();
        // The password field only shows on the account tab. When another tab is in front, the
        // account button switches to it first.
        if (!view(screen, "xy_et_password_login").isShown()) {
            click(screen, "xy_ll_btnaccount_login");
        }
        ((EditText) view(screen, "xy_et_account_login")).setText(account);
        ((EditText) view(screen, "xy_et_password_login")).setText(password);
        click(screen, "xy_btn_action_login");
        return screen;
    }

    /** As login, with the code the server stand-in texts to the phone. */
    public XYUserInfo loginByPhone(XyServer server, String mobile) {
        return awaitLogin(() -> {
            XYLoginThemeActivity screen = openLogin();
            // The phone field is not on the front tab in this case, and the back button returns to
            // it.
            if (!view(screen, "xy_et_phone_login").isShown()) {
                click(screen, "xy_btn_back_login");
            }
            ((EditText) view(screen, "xy_et_phone_login")).setText(mobile);
            ((CheckBox) view(screen, "xy_cb_select_phonelogin")).setChecked(true);
            click(screen, "xy_btn_action_login");
            // Waits until the server has a code for this number and the code boxes are on screen,
            // so the digits have somewhere to go.
            check(runUntil(10000, () -> server.smsCode(mobile) != null && view(screen, "xy_cv_code_login").isShown()), "the SMS code");
            String code = server.smsCode(mobile);
            ViewGroup boxes = view(screen, "xy_cv_code_login");
            // One digit per box: for example the code 4821 fills four boxes with 4, 8, 2 and 1. A
            // code shorter than the box count throws from substring.
            for (int i = 0; i < boxes.getChildCount(); i++) {
                ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
            }
        });
    }

    /** SDKLogin, as the game calls it: not twice within the SDK's 2 s wall-clock guard. */
    public void sdkLogin() {
        try {
            // Sleeps only for what remains of 2.5 s since the last call; a call 1 s after the
            // previous one waits 1.5 s. lastLogin is static, so the spacing also holds across
            // drivers and tests.
            Thread.sleep(Math.max(0, lastLogin + 2500 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        lastLogin = System.currentTimeMillis();
        game.SDKLogin();
    }

    /**
     * Lets the app run for 1.1 s of wall-clock time before the next tap on a button behind the SDK's 1 s double-tap
     * guard (BaseControlActivity.isFastClick), as a player typing into a form takes longer than that.
     */
    public void pastTapGuard() {
        // done is always false, so this simply runs the app for the whole 1.1 s.
        runUntil(1100, () -> false);
    }

    /** SDKLogin; the login screen on top (after a logout, through the saved-account switcher's other login). */
    public XYLoginThemeActivity openLogin() {
        sdkLogin();
        check(runUntil(10000, () -> top() instanceof XYLoginThemeActivity || top() instanceof XYChangeAccountActivity), "the login screen");
        // After a logout the saved-account switcher comes first, and its other-login link leads to
        // the login screen.
        if (top() instanceof XYChangeAccountActivity) {
            click(top(), "xy_tv_other_changeAccount");
        }
        check(runUntil(10000, () -> top() instanceof XYLoginThemeActivity), "the login screen");
        return (XYLoginThemeActivity) top();
    }

    /** Runs the login steps and waits until the game has the login. */
    public XYUserInfo awaitLogin(Runnable steps) {
        // Counts the success messages before the steps, so only a new one ends the wait even when
        // earlier logins left some.
        int logins = unity("Run_LoginSuccessCallBack").size();
        steps.run();
        check(runUntil(15000, () -> unity("Run_LoginSuccessCallBack").size() > logins), "Run_LoginSuccessCallBack");
        // The extra 600 ms lets work queued after the callback finish before the user is read.
        runUntil(600, () -> false);
        return XYLoginCenter.getUser();
    }

    /** The messages the game got for method (object AndroidCallBack), oldest first. */
    public static List<String> unity(String method) {
        List<String> out = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Each entry is {object, method, argument}, and only those sent to AndroidCallBack
                // with this method are kept.
                if (m[0].equals("AndroidCallBack") && m[1].equals(method)) {
                    out.add(m[2]);
                }
            }
        }
        return out;
    }

    /** The view of a screen by id name. */
    public static <V extends View> V view(Activity screen, String id) {
        return view(screen.getWindow().getDecorView(), id);
    }

    /** The view under root (a screen, dialog or list row) by id name. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(View root, String id) {
        // The id is resolved by name at run time. An unknown name gives 0, no view matches it, and
        // check then fails with the id in the message.
        V v = (V) root.findViewById(ResourceHelper.getResourceId(root.getContext(), "id", id));
        check(v != null, "the view " + id);
        return v;
    }

    public static String text(View root, String id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    public static String text(Activity screen, String id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Clicks the view shown on the screen, as a tap does, and lets the app handle it. */
    public void click(Activity screen, String id) {
        View v = view(screen, id);
        // Hidden views are refused because a player could not tap them, even though performClick
        // would still run on them.
        check(v.isShown(), id + " shown");
        v.performClick();
        // With done already true, runUntil makes exactly one pass: it idles 20 ms, opens any
        // requested screens, resumes the top and returns.
        runUntil(0, () -> true);
    }

    private static void check(boolean ok, String what) {
        if (!ok) {
            // AssertionError fails the test with the step that was awaited.
            throw new AssertionError("not reached: " + what);
        }
    }

    /** Starts the LAUNCHER activity of the manifest, as the home screen does. */
    public Activity launch() {
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and
        // start then fails on getComponent.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity start(Intent intent) {
        try {
            // The intent must name a component; runUntil sends intents without one to heldIntents
            // instead of here.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The new screen covers the one on top, which pauses first.
            Activity covered = top();
            // remove returns true only when the covered activity was resumed, so it is never
            // paused twice.
            if (covered != null && resumed.remove(covered)) {
                controllers.get(covered).pause();
            }
            // setup takes the new activity through create, start, post-create, resume and visible
            // in one call.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            controllers.put(activity, controller);
            activities.add(activity);
            resumed.add(activity);
            // An activity that finishes during onCreate is still recorded, and the next runUntil
            // pass destroys it.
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
            // idleFor moves the looper clock 20 ms ahead and runs what falls due. The real sleep
            // below gives OkHttp threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The started intents come newest first; they open in the order the app asked for them.
            List<Intent> asked = new ArrayList<>();
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Inserting at index 0 reverses the newest-first order the shadow returns.
                asked.add(0, i);
            }
            for (Intent next : asked) {
                // Held classes and intents without a component are only recorded, not opened.
                if (next.getComponent() == null || held.contains(next.getComponent().getClassName())) {
                    heldIntents.add(next);
                    print("asks for " + next, null);
                } else {
                    start(next);
                }
            }
            // The system destroys a finished activity soon after, and the newest open one comes back to the front.
            for (Activity a : new ArrayList<>(activities)) {
                // A finished activity that is still in front is paused before stop and destroy, in
                // the order the system uses.
                if (a.isFinishing() && !a.isDestroyed()) {
                    if (resumed.remove(a)) {
                        controllers.get(a).pause();
                    }
                    controllers.get(a).stop().destroy();
                }
            }
            Activity front = top();
            // add returns true only when the top was not yet resumed, such as the screen uncovered
            // after the one above finished, so it is resumed once.
            if (front != null && resumed.add(front)) {
                controllers.get(front).resume();
            }
            report();
            // done is checked after each full pass, so even a 0 ms timeout runs one step.
            if (done.getAsBoolean()) {
                return true;
            }
            // The limit is wall-clock time, so runUntil(500, ...) makes about 25 passes of 20 ms
            // sleep, and the looper clock gains about as much.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as not reached.
                return false;
            }
        }
    }

    /** The newest activity that is still open, or null. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Finishing activities are skipped, so a screen that called finish but is not yet
            // destroyed is never the top.
            if (!activities.get(i).isFinishing() && !activities.get(i).isDestroyed()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** Taps the view showing text, on the dialog still showing or else on the top activity, as a user would. */
    public void tap(String text) {
        Dialog d = dialog();
        // A showing dialog takes precedence over the activity under it.
        View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
        View view = viewWithText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on the screen: " + texts(root));
        }
        print("tap " + text, null);
        view.performClick();
        // Only queued looper work runs; unlike click, screens the tap asks for open on the next
        // runUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the newest open permission request in the system's dialog, as the user would; false if none. */
    public boolean answerPermissions(boolean allow) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            // Each activity keeps its latest request. Answered ones are skipped, so the search
            // moves on to older activities instead of answering the same request twice.
            if (request == null || answered.contains(request)) {
                continue;
            }
            answered.add(request);
            int[] results = new int[request.requestedPermissions.length];
            if (allow) {
                // Granted in the shadow application before the callback, so a permission check
                // inside the result handler already sees it.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            print((allow ? "allow " : "deny ") + String.join(", ", request.requestedPermissions), null);
            // The result goes straight to the activity's handler, as the system delivers it after
            // its dialog.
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
        // The latest dialog may already be dismissed, and that counts as none.
        return d != null && d.isShowing() ? d : null;
    }

    /** The text of every toast shown so far, oldest first. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(app).getShownToasts()) {
            // The text comes from a private shadow field by reflection. The Object cast selects
            // String.valueOf(Object), so a null text becomes "null".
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
        // An invisible or gone view hides its whole subtree, since the search never goes below it.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters only, so styling spans do not matter, but the
        // match must be exact and whole.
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
        // Empty texts are left out, so a screen with only empty fields prints "(no text)".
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
        // dialogsSeen only grows, so each shown dialog is printed once, in the order it appeared.
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog d = dialogs.get(dialogsSeen);
            // A dialog without a window prints only its header line, because texts is null.
            print("dialog", d.getWindow() == null ? null : texts(d.getWindow().getDecorView()));
        }
        List<String> toasts = toasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            print("toast " + toasts.get(toastsSeen), null);
        }
        // unitySeen moves like the other counters, so each message prints once, in arrival order.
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
                    // Newlines become spaces, so each text stays on one indented line under its
                    // header.
                    out.println("   " + t.replace('\n', ' '));
                }
            }
        }
    }
}
