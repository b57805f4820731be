/*
 * Connects the app's lifecycle to the floating window and reports through DragCallback. It counts
 * started activities, and it listens for the home-key close-system-dialogs broadcast, to detect
 * the app going to the background. On each resume its filter decides whether to call onShow or
 * onHide. Only one helper watches at a time: the constructor replaces the static current, and
 * releaseCurrent unregisters only the lifecycle callbacks. The broadcast registration stays until
 * it is removed elsewhere. State 0 turns off the show and hide calls that resumes trigger.
 */
package com.ys.floatingitem;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Watches the app's activities for the floating window: shows it when an allowed activity
 * resumes, hides it on a filtered one, and reports the app going to the background (home key,
 * or its last started activity stopping). Registered as a receiver on the context it is given,
 * which FloatingItem unregisters on detach.
 */
public class DragHelper extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {
    private static final String REASON_KEY = "reason";
    private static final String REASON_HOME = "homekey";
    /**
     * The one helper whose lifecycle callbacks are registered. Releasing it before a new helper
     * registers keeps two helpers from handling the same events.
     */
    private static DragHelper current;

    private final Application application;
    private final boolean showOnFiltered;
    private final Class<?>[] filter;
    private final DragCallback callback;
    private int startedCount;
    /** 0: hidden by the app, resumes do not show it; 1: shown. */
    private int state = 1;

    DragHelper(Context context, boolean showOnFiltered, Class<?>[] filter, DragCallback callback) {
        this.showOnFiltered = showOnFiltered;
        this.filter = filter;
        this.callback = callback;
        // The given activity is already started when the window is built.
        this.startedCount = context instanceof Activity ? 1 : 0;
        this.application = (Application) context.getApplicationContext();
        // Runs before current is reassigned, so the previous helper's callbacks are unregistered
        // while it can still be reached.
        releaseCurrent();
        current = this;
        application.registerActivityLifecycleCallbacks(this);
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /** Stops the lifecycle watching of the last helper (its receiver goes with FloatingItem.onDetach). */
    static void releaseCurrent() {
        if (current != null) {
            current.application.unregisterActivityLifecycleCallbacks(current);
            current = null;
        }
    }

    void setState(int state) {
        this.state = state;
    }

    /**
     * Example: with filter {A} and showOnFiltered true, A allows and every other activity does
     * not; with false it is the reverse. isInstance also matches subclasses of a listed class.
     */
    private boolean allows(Activity activity) {
        if (filter == null || filter.length == 0) {
            return true;
        }
        for (Class<?> c : filter) {
            if (c.isInstance(activity)) {
                return showOnFiltered;
            }
        }
        return !showOnFiltered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && REASON_HOME.equals(intent.getStringExtra(REASON_KEY))) {
            callback.onAppBackground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // In state 0 neither onShow nor onHide runs, so the window stays as the app last left it.
        if (state == 0) {
            return;
        }
        if (allows(activity)) {
            callback.onShow();
        } else {
            callback.onHide();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives for an activity whose
        // start was never counted.
        if (startedCount > 0) {
            startedCount--;
        }
        // Fires on every stop that leaves the count at 0, including stops when it was already 0.
        if (startedCount == 0) {
            callback.onAppBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
