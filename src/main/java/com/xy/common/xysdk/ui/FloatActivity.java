/*
 * Sends every overlay-permission request through one shared static queue. The first caller
 * launches this screen, later callers only join the queue, and the screen's single result goes to
 * all of them together. The lock guards only the queue, never the callbacks.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.ys.floatingitem.FloatingItemChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent screen that asks for the overlay permission the floating window needs, then
 * reports the answer to everyone who asked and closes. The floating ball stays hidden while it
 * is open (XYFloatingItems filters it).
 */
public class FloatActivity extends Activity {
    private static final int REQUEST_OVERLAY = 0x1f1;
    /**
     * Static and shared across instances; a non-empty list means a request screen has been
     * launched and has not yet answered.
     */
    private static final List<PermissionCallback> callbacks = new ArrayList<>();

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    public static void request(Context context, PermissionCallback callback) {
        // Already granted: the caller is answered at once on its own thread and is not queued.
        if (FloatingItemChecker.isPermissionGranted(context)) {
            callback.onResult(true);
            return;
        }
        synchronized (callbacks) {
            callbacks.add(callback);
            // Checked under the lock, so only the caller that finds the list empty launches the
            // screen.
            if (callbacks.size() > 1) {
                return; // a request is already on screen
            }
        }
        Intent intent = new Intent(context, FloatActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The package URI opens the settings page for this app only.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(intent, REQUEST_OVERLAY);
        } catch (RuntimeException e) {
            // A device without this settings screen throws here, and every waiting caller then
            // gets false.
            finishWith(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY) {
            // The result code is not relied on; the permission is checked again.
            finishWith(FloatingItemChecker.isPermissionGranted(this));
        }
    }

    private void finishWith(boolean granted) {
        List<PermissionCallback> waiting;
        synchronized (callbacks) {
            // Copied and cleared under the lock, then called outside it, so a callback can call
            // request again and start a new round without deadlock.
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (PermissionCallback callback : waiting) {
            callback.onResult(granted);
        }
        finish();
    }
}
