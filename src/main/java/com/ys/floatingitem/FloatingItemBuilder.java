/*
 * Owns the process's single FloatingItem. build tears down any existing window and its lifecycle
 * watcher before creating a new one from the Params. get returns the window, or null before the
 * first build and after destroy. Params is package-private data that the Builder fills and
 * FloatingItem's constructor reads.
 */
package com.ys.floatingitem;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * Builds the single floating window from a Params set filled by FloatingItem.Builder, and keeps
 * it until it is destroyed.
 */
public class FloatingItemBuilder {
    private static FloatingItem current;

    /** The window settings FloatingItem is created from. */
    public static class Params {
        Context context;
        View view;
        /** The part of the view that is dragged (edge maths use its width). */
        View anchor;
        /** 0 fixed, 1 no drag, 3 drag and snap to the nearer side, 4 drag and return to targetX/targetY. */
        int mode = 3;
        /** Window width and height. */
        int width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        /** Window gravity, and its start position. */
        int gravity = Gravity.TOP | Gravity.START;
        int targetX;
        int targetY;
        int minY = 0;
        /**
         * With bounds of 0 and MAX_VALUE, vertical movement is in effect unclamped until
         * setVerticalBounds narrows it.
         */
        int maxY = Integer.MAX_VALUE;
        long duration = 300;
        TimeInterpolator interpolator;
        /** Stay visible when the app goes to the background. */
        boolean keepVisible = false;
        /** Lifecycle filter: whether the window shows on the filter activities (and hides elsewhere) or the reverse. */
        boolean showOnFiltered = true;
        Class<?>[] filter;
        FloatingItemListener positionListener;
        MoveListener moveListener;
        EndListener endListener;
        View.OnClickListener clickListener;
        View.OnTouchListener touchListener;
    }

    static void build(Params params) {
        destroy();
        current = new FloatingItem(params);
    }

    static FloatingItem get() {
        return current;
    }

    static void destroy() {
        if (current != null) {
            FloatingItem item = current;
            // current is cleared before onDetach, so a get during teardown, or a nested destroy,
            // finds no window and does not detach it twice.
            current = null;
            item.onDetach();
            // releaseCurrent does nothing once the helper is already released, so calling it after
            // onDetach cannot unregister twice.
            DragHelper.releaseCurrent();
        }
    }
}
