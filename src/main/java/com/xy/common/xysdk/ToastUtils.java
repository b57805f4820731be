/*
 * Builds a custom-styled short toast and shows it on the main thread, keeping the toast on screen
 * in a static field so a new toast or any cancel variant can hide it. Every public call goes
 * through runOnMain, so current is only read and written on the main thread and needs no lock.
 */
package com.xy.common.xysdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The SDK's toasts: one at a time, a rounded label whose colour tells the kind of message
 * (type 1 = hint, 2 = error, 3 = success). Safe to call from any thread.
 */
public class ToastUtils {

    public static final int TYPE_HINT = 1;
    public static final int TYPE_ERROR = 2;
    public static final int TYPE_SUCCESS = 3;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread loaded the
     * class.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    public static void show(Context context, String msg) {
        show(context, msg, TYPE_HINT);
    }

    public static void show(final Context context, final String msg, final int type) {
        // A null context or null text is dropped silently, before any thread switch.
        if (context == null || msg == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Inside this main-thread runnable, cancel() runs at once instead of being posted,
                // so the old toast is gone before the new one is shown and stored.
                cancel();
                // The application context is preferred so the toast does not keep the calling
                // activity; the given context is used when that returns null.
                Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                Toast toast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
                // The styled label replaces the default view that makeText created; the label
                // carries its own copy of the text.
                toast.setView(label(app, msg, type));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                current = toast;
            }
        });
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, TYPE_HINT);
    }

    public static void showToast(Context context, String msg, int type) {
        show(context, msg, type);
    }

    /** Hides the toast on screen, if any. */
    public static void cancel() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                    current = null;
                }
            }
        });
    }

    /**
     * The context is ignored; every variant hides the same single toast.
     */
    public static void cancel(Context context) {
        cancel();
    }

    public static void cancelToast() {
        cancel();
    }

    /** Called when the game activity is destroyed. */
    public static void dismiss(Context context) {
        cancel();
    }

    private static TextView label(Context context, String msg, int type) {
        TextView view = new TextView(context);
        view.setText(msg);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        // Padding is given in dp and multiplied by density: at density 3 it becomes 48 by 30
        // pixels.
        view.setPadding((int) (16 * density), (int) (10 * density), (int) (16 * density), (int) (10 * density));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(8 * density);
        // Any type other than 2 or 3, unknown values included, gets the hint colour.
        bg.setColor(Color.parseColor(type == TYPE_ERROR ? "#E6D93A3F" : type == TYPE_SUCCESS ? "#E6239B4F" : "#E6333333"));
        view.setBackground(bg);
        return view;
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the work runs synchronously, so its effect is visible when the call
        // returns; from any other thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
