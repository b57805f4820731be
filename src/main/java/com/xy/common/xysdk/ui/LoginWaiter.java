/*
 * Blocks a background thread started by XYSdkPresenter.login until XYLoginCenter's
 * initCountDownLatch opens, then posts a LoginDispatcher with this activity and callback to the UI
 * thread.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.util.Log;

final class LoginWaiter implements Runnable {

    final Activity activity;
    final XYLoginCallback callback;

    LoginWaiter(Activity activity, XYLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }


    @Override
    public void run() {

        try {
            Log.e("tysdk", "login await");
            XYLoginCenter.instance().initCountDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // An interrupt also reaches this line, so login is dispatched even when the wait ended
        // early.
        activity.runOnUiThread(new LoginDispatcher(this));
    }
}
