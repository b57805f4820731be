/*
 * Implemented by the game. The first four methods report the login state, while refresh and
 * indexWeb only serve the floating menu's web page.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.data.XYUserInfo;

/**
 * The game's login listener, plus the two H5 page hooks of the floating menu (home, refresh).
 */
public interface XYLoginCallback {
    void onLoginSuccess(XYUserInfo userInfo);

    void onLoginCancel();

    void onLoginError(String msg);

    void onLogout();

    void refresh();

    void indexWeb();
}
