/*
 * Two-way result callback: onSuccess carries the data string, and onFailure carries a code and a
 * message.
 */
package com.xy.common.xysdk.Interface;

/**
 * Result of an asynchronous load or request: the saved-account lists (a JSON array string) and
 * the permission gate ("granted", or -1 "denied").
 */
public interface AccountLoadCallback {
    void onSuccess(String data);

    void onFailure(int code, String msg);
}
