/*
 * Wraps one WindowManager window for the floating view. The constructor sets the format, flags and
 * top-start gravity, the setters change size, gravity, offsets and view, and the move methods push
 * new offsets only after the view is added. reveal, written in each subclass, picks a window type
 * and calls attach. release removes the view and sets released, so no later attach adds it back.
 * With the added and released flags, repeated attach or release calls change nothing after the
 * first.
 */
package com.ys.floatingitem;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Holds the floating view in its own WindowManager window and moves it. The subclasses pick the
 * window type when the view is first revealed.
 */
public abstract class Positioner {
    protected final Context context;
    protected final WindowManager windowManager;
    /**
     * The same LayoutParams object is used for addView and for every updateViewLayout, so values
     * set before reveal take effect when the view is added.
     */
    protected final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    protected View view;
    private boolean added;
    private boolean released;

    Positioner(Context context) {
        this.context = context;
        // An Activity's window manager fills in its window token for panel windows.
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params.format = PixelFormat.RGBA_8888;
        // Touches outside the small window go to the game; it may sit half off an edge.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // Zero means no window animation resource, so the system plays no enter or exit animation
        // for this window.
        params.windowAnimations = 0;
        params.gravity = Gravity.TOP | Gravity.START;
    }

    /** Window width and height (px or a LayoutParams constant). */
    void setSize(int width, int height) {
        params.width = width;
        params.height = height;
    }

    void setOffsets(int gravity, int x, int y) {
        params.gravity = gravity;
        params.x = x;
        params.y = y;
    }

    void setView(View view) {
        this.view = view;
    }

    /**
     * In the drag modes FloatingItem puts its touch handling on the children of a view group,
     * which consume their taps, so a listener on the group itself only serves a fixed window.
     * A single view's taps are reported by the drag handling alone.
     */
    void setClickListener(View.OnClickListener listener) {
        // A null listener is ignored instead of clearing one set earlier.
        if (view instanceof ViewGroup && listener != null) {
            view.setOnClickListener(listener);
        }
    }

    void setAlpha(float alpha) {
        view.setAlpha(alpha);
    }

    int getX() {
        return params.x;
    }

    int getY() {
        return params.y;
    }

    /**
     * Sets both offsets and then makes a single layout update, instead of two as with moveX and
     * moveY.
     */
    void moveTo(int x, int y) {
        params.x = x;
        params.y = y;
        update();
    }

    void moveX(int x) {
        params.x = x;
        update();
    }

    void moveY(int y) {
        params.y = y;
        update();
    }

    /** Adds the view to its window; called once, on the first show. */
    abstract void reveal();

    void release() {
        // Set even when the view was never added, so a reveal still waiting, such as on the
        // permission callback, will not add it afterwards.
        released = true;
        if (added) {
            added = false;
            try {
                // removeViewImmediate removes the view before returning. A failure is only logged,
                // because added is already false.
                windowManager.removeViewImmediate(view);
            } catch (RuntimeException e) {
                Log.w("Positioner", "remove floating view: " + e);
            }
        }
    }

    /** A panel window on top of the activity's own window; needs no permission. */
    protected boolean attachToActivity() {
        if (!(context instanceof Activity)) {
            return false;
        }
        return attach(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
    }

    protected boolean attach(int type) {
        // Returns the current added state unchanged when the view is already added, already
        // released or not set, so only the first successful call decides the window type.
        if (added || released || view == null) {
            return added;
        }
        // If addView fails, the type stays written but added remains false, so a later attach can
        // try again with another type, as PositionerApi25's permission callback does after a
        // failed panel attach.
        params.type = type;
        try {
            windowManager.addView(view, params);
            added = true;
        } catch (RuntimeException e) {
            // e.g. BadTokenException when the activity window is gone or the permission is missing
            Log.w("Positioner", "add floating view: " + e);
        }
        return added;
    }

    /**
     * Before the first add, offsets only go into params, and addView applies them.
     */
    private void update() {
        if (added) {
            windowManager.updateViewLayout(view, params);
        }
    }
}
