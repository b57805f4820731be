/*
 * Two callbacks with no arguments or results; XYSDKInterface only logs them by default.
 */
package com.xy.mid_common.callback;

/**
 * Page events of an H5 game: reload the game page, or go back to its index page.
 */
public interface H5Listener {

    void refresh();

    void indexWeb();
}
