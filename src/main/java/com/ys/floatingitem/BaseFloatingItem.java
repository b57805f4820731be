/*
 * Gives the single floating window a static facade. The nested Builder fills a
 * FloatingItemBuilder.Params, and build hands it to FloatingItemBuilder, which replaces any
 * current window; get and destroy forward there too. show and hide only call the abstract hooks,
 * so the shown or hidden state lives in the concrete window. The setters only store values. Ratio
 * positions are turned into pixels when the setter runs, from the display metrics at that moment.
 */
package com.ys.floatingitem;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

/**
 * The floating window behind its static entry points: FloatingItem.with(ctx)...build() creates
 * it, FloatingItem.get() returns it, FloatingItem.destroy() removes it.
 */
public abstract class BaseFloatingItem implements FloatingWindow {

    /**
     * Each call starts a new Params, so nothing is shared between builders until build runs.
     */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static FloatingWindow get() {
        return FloatingItemBuilder.get();
    }

    public static void destroy() {
        FloatingItemBuilder.destroy();
    }

    @Override
    public void show() {
        onShowRequested();
    }

    @Override
    public void hide() {
        onHideRequested();
    }

    /** Hides the window until it is shown again. */
    public abstract void onHideRequested();

    /** Removes the window and stops watching the activities. */
    abstract void onDetach();

    /** Shows the window (adds it on the first call). */
    public abstract void onShowRequested();

    public static class Builder {
        private final FloatingItemBuilder.Params params = new FloatingItemBuilder.Params();

        /**
         * Package-private, so builders are obtained through with(context).
         */
        Builder(Context context) {
            params.context = context;
        }

        public Builder setView(View view) {
            params.view = view;
            return this;
        }

        /**
         * Stored as the anchor; the window's edge calculations use this view's width instead of
         * the whole view's.
         */
        public Builder setTouchView(View view) {
            params.anchor = view;
            return this;
        }

        public Builder setWidth(int width) {
            params.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            params.height = height;
            return this;
        }

        /**
         * The values follow Params.mode: 0 fixed, 1 no drag, 3 snap to the nearer side, 4 return
         * to the target point. Without this call the mode stays 3.
         */
        public Builder setMoveType(int mode) {
            params.mode = mode;
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            params.duration = duration;
            params.interpolator = interpolator;
            return this;
        }

        /** show: whether the window shows on the given activities (true) or everywhere but them (false). */
        public Builder setFilter(boolean show, Class<?>... activities) {
            // The varargs array is kept as passed. Calling with no classes leaves an empty array,
            // and DragHelper.allows then lets every activity show the window.
            params.showOnFiltered = show;
            params.filter = activities;
            return this;
        }

        public Builder setDesktopShow(boolean show) {
            params.keepVisible = show;
            return this;
        }

        public Builder setOnSideChangeListener(OnSideChangeListener listener) {
            params.positionListener = listener;
            return this;
        }

        public Builder setOnLocationChangeListener(OnLocationChangeListener listener) {
            params.endListener = listener;
            return this;
        }

        public Builder setOnMoveListener(OnMoveListener listener) {
            params.moveListener = listener;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            params.clickListener = listener;
            return this;
        }

        public Builder setVerticalBounds(int minY, int maxY) {
            params.minY = minY;
            params.maxY = maxY;
            return this;
        }

        public Builder setX(int x) {
            params.targetX = x;
            return this;
        }

        /** screenType 0 takes ratio of the screen width, 1 of the height. */
        public Builder setX(int screenType, float ratio) {
            // Example: screenType 0 on a 1080 px wide screen with ratio 0.5 gives targetX 540. The
            // int cast truncates, so 0.333 gives 359, not 359.64.
            params.targetX = (int) (screenSize(screenType) * ratio);
            return this;
        }

        public Builder setY(int y) {
            params.targetY = y;
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            params.targetY = (int) (screenSize(screenType) * ratio);
            return this;
        }

        /**
         * Any screenType other than 0 is treated as the height.
         */
        private int screenSize(int screenType) {
            return screenType == 0 ? FloatingBallState.getScreenWidth(params.context) : FloatingBallState.getScreenHeight(params.context);
        }

        /** Replaces any existing window. It appears on show() or when an allowed activity resumes. */
        public void build() {
            // Can be called again: each call destroys the previous window and its watcher first.
            FloatingItemBuilder.build(params);
        }
    }
}
