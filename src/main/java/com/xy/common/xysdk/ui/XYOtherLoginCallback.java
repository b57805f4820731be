/*
 * Single-method listener; a call to onLoginSuccess carries no user data.
 */
package com.xy.common.xysdk.ui;

/**
 * Third-party login shortcut: called instead of the SDK login screens on a first login.
 */
public interface XYOtherLoginCallback {
    void onLoginSuccess();
}
