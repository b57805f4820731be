/*
 * A one-method alias of EndListener: the default onEnd forwards to onLocationChange.
 */
package com.ys.floatingitem;

public interface OnLocationChangeListener extends EndListener {
    void onLocationChange(int x, int y);

    @Override
    default void onEnd(int x, int y) {
        onLocationChange(x, y);
    }
}
