package com.ys.floatingitem;

/** Lifecycle events from DragHelper. */
public interface DragCallback {
    /** The app went to the background (home key or its last activity stopped). */
    void onAppBackground();

    /** An activity the window must not cover came to the front. */
    void onHide();

    /** An activity the window may cover came to the front. */
    void onShow();
}
