/*
 * Implemented by the game; one method for each outcome of the exit confirmation.
 */
package com.xy.common.xysdk.ui;

/**
 * Result of the exit confirmation.
 */
public interface XYExitCallback {
    void onExitSuccess();

    void onExitCancel();
}
