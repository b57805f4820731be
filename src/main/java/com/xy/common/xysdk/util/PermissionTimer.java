/*
 * Decides whether a permission timestamp stored through PreferenceUtils, kept as whole minutes
 * since the epoch, is at least 2880 minutes (48 hours) old. Each check reloads the stored value
 * and overwrites the shared static fields lastPermissionTime and currentTime before comparing.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.util.Log;

public class PermissionTimer {

    private static PermissionTimer instance;
    public static long lastPermissionTime = 0;
    public static long currentTime = 0;

    private PermissionTimer() {
        
    }
    
    public static PermissionTimer getInstance() {
        if(instance == null) {
            instance = new PermissionTimer();
        }
        return instance;
    }

    public long getCurrentMinutes() {
        // Milliseconds divided by 60000, the same unit savePermissionTime writes.
        return Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000 / 60));
    }

    public boolean isPermissionTimeout(Context context) {
        lastPermissionTime = PreferenceUtils.getPermissionsTime(context);

        currentTime = getCurrentMinutes();
        long minutes = currentTime - lastPermissionTime;
        // Example: stored 28000000 and now 28002880 gives 2880, which counts as timed out; 2879
        // does not.
        if(minutes >= 2880) {
            Log.e("====isThanOneHours", "true" + minutes);
            return true;
        } else {
            Log.e("====isThanOneHours", "false" + minutes);

            return false;
        }
    }

    public boolean isWritePermissionTimeout(Context context){
        // Same 2880-minute rule, applied to the separate write-permission timestamp.
        lastPermissionTime = PreferenceUtils.getPermissionsWriteTime(context);

        currentTime = getCurrentMinutes();
        long minutes = currentTime - lastPermissionTime;
        if(minutes >= 2880) {
            Log.e("====isWriteThanOneHours", "true" + minutes);
            return true;
        } else {
            Log.e("====isWriteThanOneHours", "false" + minutes);

            return false;
        }
    }

    public void savePermissionTime(Context context) {
        PreferenceUtils.setPermissionsTime(context, Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000 / 60)));
    }
}
