/*
 * Wraps the widget AccountStore under the PREFS name, so these records never mix with the local
 * list. Each call builds a new widget store; this class keeps nothing between calls. The "shared"
 * methods are plain aliases of the save and load methods.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.xy.common.xysdk.Interface.AccountLoadCallback;
import com.xy.common.xysdk.LoginRecord;

/**
 * The shared account list: one entry per account with uid, token, type and loginTime (no
 * password), kept like the local list but in its own preferences file. Loads answer at once, on
 * the caller's thread, with the entries as a JSON array string.
 */
public class AccountStore {
    private static final String PREFS = "xy_shared_accounts";

    /**
     * A new widget store over PREFS is built on every call, so each read sees what the last save
     * wrote.
     */
    private static com.xy.common.xysdk.widget.AccountStore store(Context context) {
        return new com.xy.common.xysdk.widget.AccountStore(context, PREFS);
    }

    public static void saveAccount(Context context, String uid, String token, String account, String type) {
        // A null context or an empty account saves nothing and gives no error.
        if (context == null || TextUtils.isEmpty(account)) {
            return;
        }
        LoginRecord record = new LoginRecord();
        record.setAccount(account);
        record.setUid(uid);
        record.setToken(token);
        record.setType(type);
        // loginTime is epoch milliseconds at the moment of saving.
        record.setLoginTime(System.currentTimeMillis());
        store(context).save(record);
    }

    public static void saveSharedAccount(Context context, String uid, String token, String account, String type) {
        saveAccount(context, uid, token, account, type);
    }

    public static void loadAccounts(Context context, AccountLoadCallback callback) {
        if (context == null) {
            callback.onFailure(-1, "no context");
            return;
        }
        // Gson serializes whatever getAccounts returns, and that string is the value passed to
        // onSuccess.
        callback.onSuccess(new Gson().toJson(store(context).getAccounts()));
    }

    public static void loadSharedAccounts(Context context, AccountLoadCallback callback) {
        loadAccounts(context, callback);
    }

    public static void removeAccount(Context context, String account) {
        store(context).removeAccount(account);
    }
}
