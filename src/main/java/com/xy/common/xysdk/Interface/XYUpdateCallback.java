/*
 * DownloadTask calls it once per check, when the reply arrives or at once when the check is
 * disabled.
 */
package com.xy.common.xysdk.Interface;

/**
 * Result of the update check: true when an update is available, false to go on.
 */
public interface XYUpdateCallback {
    void onUpdateStatus(boolean status);
}
