/*
 * Single callback with no arguments and no failure path.
 */
package com.xy.common.xysdk.Interface;

/**
 * Called when the user has gone through the agreement or permission page.
 */
public interface XY2UserAgreementCallback {
    void success();
}
