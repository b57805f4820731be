/*
 * Gets touch coordinates during a drag, not the window's own offsets.
 */
package com.ys.floatingitem;

/** Told the raw touch point while the window is dragged. */
public interface MoveListener {
    void onMove(int x, int y);
}
