/*
 * Runs on the UI thread once LoginWaiter's wait ends, and passes the stored activity and callback
 * to XYLoginCenter.switchAccountDebounced only when StringUtils.isFastClick(2000) returns true.
 */
package com.xy.common.xysdk.ui;

import android.util.Log;

import com.xy.common.xysdk.util.StringUtils;

class LoginDispatcher implements Runnable {

    final LoginWaiter waiter;

    LoginDispatcher(LoginWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public void run() {

        if (!StringUtils.isFastClick(2000)) {
            return;
        }
        Log.e("tysdk", "login await  222");
        XYLoginCenter.instance().switchAccountDebounced(waiter.activity, waiter.callback);
    }
}
