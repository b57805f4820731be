/*
 * Starts the MSA SDK with a listener that wraps the caller's callback in a once-only gate.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.xy.common.xysdk.Interface.XYIIdentifierListener;

/** Asks the MSA identifier SDK for the device OAID. */
public class OaidUtil {

    public interface OaidCallback {
        void onOaidLoaded(String oaid);
    }

    /**
     * The SDK answers through XYIIdentifierListener, possibly on another thread. The callback gets
     * the OAID once, and only a non-empty one; a device without OAID support gets no call.
     */
    public static void requestOaid(Activity activity, final OaidCallback callback) {
        final OaidCallback once = new OaidCallback() {
            private boolean delivered;

            // synchronized makes the check and the set one step when answers arrive on different
            // threads. Empty answers leave the gate open for a later non-empty one.
            @Override
            public synchronized void onOaidLoaded(String oaid) {
                if (delivered || TextUtils.isEmpty(oaid) || callback == null) {
                    return;
                }
                delivered = true;
                callback.onOaidLoaded(oaid);
            }
        };
        try {
            MdidSdkHelper.InitSdk(activity.getApplicationContext(), false, new XYIIdentifierListener(once));
        } catch (Throwable e) {
            LogUtils.d("oaid init failed: " + e);
        }
    }
}
