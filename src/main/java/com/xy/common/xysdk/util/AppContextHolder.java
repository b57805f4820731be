package com.xy.common.xysdk.util;

import android.content.Context;

/** The application context that XYHttpUtils shows its toasts with. */
public class AppContextHolder {
    /**
     * A single static slot, null until some caller assigns it.
     */
    public static Context context;
}
