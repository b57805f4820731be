/*
 * Three account events, carrying the user object, a code and message, or nothing.
 */
package com.xy.mid_common.callback;

import com.xy.mid_common.bean.XYUserInfo;

/**
 * Account events passed on to the game.
 */
public interface UserListener {

    void loginSuccess(XYUserInfo userInfo);

    void loginFail(int code, String msg);

    void logout();
}
