/*
 * Both game hooks run back to back in onCreate. No delay and no drawn frame separate them, so the
 * splash gets no display time of its own.
 */
package com.xy.common.xysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the game's launcher splash. onCreate gives the game onSplashBefore for its own setup and
 * then onSplashFinish, where the game goes on (agreement, update check, game start).
 * XYSdkPresenter.onStart leaves screens of this type out of the shake detection.
 */
public abstract class XYSplashActivty extends Activity {

    public abstract void onSplashBefore(Context context, Bundle bundle);

    public abstract void onSplashFinish();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onSplashBefore(this, savedInstanceState);
        // This runs right after onSplashBefore in the same onCreate, so any setup started there
        // must finish synchronously before the game goes on.
        onSplashFinish();
    }
}
