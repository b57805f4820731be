/*
 * Gives mid-layer screens a window without a title bar and adds each one to ActivityManager's list
 * when it is created.
 */
package com.xy.mid_common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.xy.mid_common.utils.ActivityManager;

/**
 * Base of the mid-layer screens: no title bar, and registered so that leaving the game closes it.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs before
        // super.onCreate and before any subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }
}
