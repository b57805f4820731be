/*
 * Lets callers implement only onSideChange; the default onPositionChanged passes the same view and
 * side on to it.
 */
package com.ys.floatingitem;

import android.view.View;

public interface OnSideChangeListener extends FloatingItemListener {
    void onSideChange(View view, boolean isRight);

    @Override
    default void onPositionChanged(View view, boolean isRight) {
        onSideChange(view, isRight);
    }
}
