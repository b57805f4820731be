/*
 * Keeps one saved login per account as a Gson JSON list under a single key of a private
 * SharedPreferences file. Each change reads a fresh list, edits it and writes the whole list back,
 * and nothing is cached between calls. Accounts are matched as exact strings. save removes the old
 * record and appends the new one, so the list runs from oldest to latest save, while saveAccount
 * never reorders.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.LoginRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The logins saved on this device, one record per account, as a JSON list in SharedPreferences.
 * Every login screen writes here and the auto-login and account switcher screens read it back
 * (LocalAccountStore is the same store).
 */
public class AccountStore {
    /**
     * The default file. The two-argument constructor points the same code at another file.
     */
    private static final String PREFS = "xy_login_records";
    private static final String KEY = "records";

    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        this(context, PREFS);
    }

    /**
     * A list of the same form in another preferences file (util.AccountStore's shared list).
     */
    public AccountStore(Context context, String prefsName) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * A new, changeable list; empty when nothing is saved.
     */
    public List<LoginRecord> getAccounts() {
        List<LoginRecord> list = null;
        String json = prefs.getString(KEY, null);
        // Unreadable JSON is logged and treated as empty, so the next write replaces it.
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<ArrayList<LoginRecord>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Gson can also yield null, for a stored "null", which likewise becomes an empty list.
        return list != null ? list : new ArrayList<LoginRecord>();
    }

    public List<LoginRecord> getAll() {
        return getAccounts();
    }

    public List<LoginRecord> queryAll() {
        return getAccounts();
    }

    /**
     * Replaces the record of the same account, if any.
     */
    public void save(LoginRecord record) {
        // Records without an account are dropped, so every stored record has a non-empty account.
        if (record == null || TextUtils.isEmpty(record.getAccount())) {
            return;
        }
        List<LoginRecord> list = getAccounts();
        // Removing every match before adding keeps one record per account.
        remove(list, record.getAccount());
        list.add(record);
        write(list);
    }

    public void saveRecord(LoginRecord record) {
        save(record);
    }

    /**
     * Keeps the account in the list; a bare record (no password or token) is added when it is not
     * there yet.
     */
    public void saveAccount(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        List<LoginRecord> list = getAccounts();
        // An existing record is left untouched, keeping its password and login time.
        for (LoginRecord record : list) {
            if (account.equals(record.getAccount())) {
                return;
            }
        }
        LoginRecord record = new LoginRecord();
        record.setAccount(account);
        // An empty password rather than null, and the login time is now.
        record.setPassword("");
        record.setLoginTime(System.currentTimeMillis());
        list.add(record);
        write(list);
    }

    public void removeAccount(String account) {
        List<LoginRecord> list = getAccounts();
        // Writes only when something was removed. A null account removes records whose account is
        // null.
        if (remove(list, account)) {
            write(list);
        }
    }

    private static boolean remove(List<LoginRecord> list, String account) {
        boolean removed = false;
        for (Iterator<LoginRecord> it = list.iterator(); it.hasNext(); ) {
            // TextUtils.equals treats two nulls as equal. Every match is removed, not just the
            // first, so duplicates are cleared too.
            if (TextUtils.equals(account, it.next().getAccount())) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private void write(List<LoginRecord> list) {
        // apply saves in the background, but the preferences object updates at once, so a
        // following getAccounts already sees the change.
        prefs.edit().putString(KEY, new Gson().toJson(list)).apply();
    }
}
