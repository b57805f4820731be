package com.xy.mid_common.ui;

import android.app.Application;

/**
 * Base Application of the game. The game's Application extends it, fills in XyConfig and
 * ChannelConfig and starts the SDK through XYSdk.initApplication.
 */
public class CommonApplication extends Application {
}
