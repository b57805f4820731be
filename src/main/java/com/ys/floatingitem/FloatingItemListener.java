/*
 * Callback with the window's view and whether it ended up on the right edge.
 */
package com.ys.floatingitem;

import android.view.View;

/** Told which side the window goes to when it is released or shown. */
public interface FloatingItemListener {
    void onPositionChanged(View view, boolean isRight);
}
