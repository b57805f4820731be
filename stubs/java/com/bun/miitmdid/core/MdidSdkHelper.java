// Stand-in for the MSA device identifier SDK (MdidSdkHelper). This device has no MSA identifier service, so
// InitSdk answers "device not supported" and the listener hears OnSupport(false, null).
package com.bun.miitmdid.core;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean debug, IIdentifierListener listener) {
        Log.i("MdidSdkHelper", "InitSdk: device not supported");
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
