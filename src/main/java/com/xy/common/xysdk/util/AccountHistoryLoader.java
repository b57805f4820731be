/*
 * Forwards the shared account history read to AccountStore, so the callback fires synchronously on
 * the caller's thread.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;

import com.xy.common.xysdk.Interface.AccountLoadCallback;

/**
 * The account history shared across the publisher's games, as LoginCheckTask reads it. It is the
 * same data as AccountStore.loadSharedAccounts: a JSON array of {account, uid, token, type,
 * loginTime} passed to onSuccess, or onFailure.
 */
public class AccountHistoryLoader {

    public static void load(Activity activity, AccountLoadCallback callback) {
        // A null activity reaches onFailure(-1, "no context").
        AccountStore.loadSharedAccounts(activity, callback);
    }
}
