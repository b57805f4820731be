/*
 * Callback with the window's final x and y once the snap animation after a release finishes.
 */
package com.ys.floatingitem;

/** Told the window position when the snap animation after a release ends. */
public interface EndListener {
    void onEnd(int x, int y);
}
