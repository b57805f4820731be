/*
 * The defaults in XYSDKInterface pass a null Bundle on success and code -1 on failure.
 */
package com.xy.mid_common.callback;

import android.os.Bundle;

/**
 * Result of a mid-layer call (init, splash steps, update check, recharge).
 */
public interface MidCallback {

    void onSuccess(Bundle data);

    void onFail(int code, String msg);
}
