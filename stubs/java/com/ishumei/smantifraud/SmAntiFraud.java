// Stand-in for the ishumei anti-fraud SDK (SmAntiFraud). No network: create() makes a device id for this install
// (kept in the app's SharedPreferences), hands it to the registered server-id callback, and getDeviceId() returns
// it; track() only logs.
package com.ishumei.smantifraud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;

import java.util.UUID;

public class SmAntiFraud {
    private static final String TAG = "SmAntiFraud";
    private static IServerSmidCallback serverIdCallback;
    private static String deviceId = "";

    public interface IServerSmidCallback {
        void onSuccess(String serverId);

        void onError(int code);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String publicKey;
        private String area;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setArea(String area) {
            this.area = area;
        }
    }

    public static void registerServerIdCallback(IServerSmidCallback callback) {
        serverIdCallback = callback;
    }

    public static synchronized void create(Context context, SmOption option) {
        Log.i(TAG, "create organization=" + option.organization + " appId=" + option.appId + " area=" + option.area);
        SharedPreferences sp = context.getSharedPreferences("smantifraud", Context.MODE_PRIVATE);
        deviceId = sp.getString("device_id", "");
        if (deviceId.isEmpty()) {
            deviceId = "SM" + UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", deviceId).apply();
        }
        if (serverIdCallback != null) {
            serverIdCallback.onSuccess(deviceId);
        }
    }

    public static synchronized String getDeviceId() {
        return deviceId;
    }

    public static void track(String eventId, String label, MotionEvent event) {
        Log.i(TAG, "track " + eventId + " " + label + " " + (event == null ? "" : event.getAction()));
    }
}
