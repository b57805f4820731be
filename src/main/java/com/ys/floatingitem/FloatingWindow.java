/*
 * A small handle: the window's current offsets and its show and hide, with no access to the view.
 */
package com.ys.floatingitem;

/**
 * Handle of the floating window returned by FloatingItem.get().
 */
public interface FloatingWindow {
    int getX();

    int getY();

    void show();

    void hide();
}
