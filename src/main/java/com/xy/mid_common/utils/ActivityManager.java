/*
 * Keeps one process-wide list of the game's activities so that exitApp can finish them all
 * together. Both methods lock the shared instance. addActivity removes closed entries each time it
 * runs and skips duplicates. exitApp finishes the activities still running and then empties the
 * list, so later registrations start from nothing.
 */
package com.xy.mid_common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's activities, so that leaving the game can close all of them.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        // Closed activities are dropped on the way, so the list does not hold them.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing() || activities.get(i).isDestroyed()) {
                activities.remove(i);
            }
        }
        // Registering the same activity twice keeps a single entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Finishes every registered activity. The process is ended by the SDK's exit broadcast that
     * follows, after it has reported the user offline.
     */
    public synchronized void exitApp() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
