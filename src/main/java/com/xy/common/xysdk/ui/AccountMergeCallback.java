/*
 * Merges a server-side account history into the locally stored login records, then continues the
 * login flow. The three lists arrive from LoginCheckTask as parallel lists: index i of accounts,
 * loginTimes and users describes the same record, and onSuccess keeps them aligned as it updates
 * or appends entries. The success and failure paths end in the same realLogin call, so login goes
 * ahead with whatever list is available.
 */
package com.xy.common.xysdk.ui;

import com.xy.common.xysdk.Interface.AccountLoadCallback;
import com.xy.common.xysdk.LoginRecord;
import com.xy.common.xysdk.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountMergeCallback implements AccountLoadCallback {

    final LoginCheckTask loginCheckTask;
    /**
     * These lists are the caller's own objects, stored without copying and changed in place, so
     * LoginCheckTask's lists see every merge.
     */
    final List<String> accounts;
    final List<Long> loginTimes;
    final List<LoginRecord> users;
    final boolean firstLogin;

    AccountMergeCallback(LoginCheckTask task, List<String> accounts, List<Long> loginTimes, List<LoginRecord> users, boolean firstLogin) {
        this.loginCheckTask = task;
        this.accounts = accounts;
        this.loginTimes = loginTimes;
        this.users = users;
        this.firstLogin = firstLogin;
    }

    @Override
    public void onSuccess(String response) {
        try {

            JSONArray jsonArray = new JSONArray(response);

            if (jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); ++i) {

                    JSONObject jsInfo = jsonArray.getJSONObject(i);
                    String account = jsInfo.optString("account");
                    if (this.accounts.contains(account)) {

                        LogUtils.debug("账号重复 跳过   = " + account);
                        int idx = this.accounts.indexOf(account);
                        // Only a strictly newer remote loginTime replaces the token and time. With
                        // a local time of 100, a remote 200 updates the record to 200, while a
                        // remote 50 or 100 leaves it unchanged. indexOf picks the first matching
                        // entry.
                        if (this.loginTimes.get(idx) < jsInfo.optLong("loginTime")) {

                            this.users.get(idx)
                                    .setToken(jsInfo.optString("token"));
                            this.users.get(idx)
                                    .setLoginTime(jsInfo.optLong("loginTime"));
                            this.loginTimes.set(idx, jsInfo.optLong("loginTime"));

                        }
                    } else {

                        LogUtils.debug("账号 不重复 加入   = " + account);
                        // A new account gets an empty password and source "1". Appending to all
                        // three lists keeps the indexes aligned, so a repeat of this account later
                        // in the same array takes the update branch.
                        LoginRecord user = new LoginRecord();
                        user.setAccount(account);
                        user.setPassword("");
                        user.setLoginTime(jsInfo.optLong("loginTime"));
                        user.setUid(jsInfo.optString("uid"));
                        user.setToken(jsInfo.optString("token"));
                        user.setType(jsInfo.optString("type"));
                        user.setSource("1");
                        this.users.add(user);
                        this.accounts.add(user.getAccount());
                        this.loginTimes.add(user.getLoginTime());
                    }
                }
            }
        } catch (JSONException e) {
            // A parse error stops the merge partway, but the entries merged so far are kept and
            // login still proceeds below.
            e.printStackTrace();
        }
        this.loginCheckTask.loginCenter
                .realLogin(this.loginCheckTask.context, this.users, this.loginCheckTask.needHistoryAccount, this.firstLogin);

    }


    @Override
    public void onFailure(int code, String msg) {
        // If the history request fails, login goes ahead with the local records unchanged.
        this.loginCheckTask.loginCenter
                .realLogin(this.loginCheckTask.context, this.users, this.loginCheckTask.needHistoryAccount, this.firstLogin);

    }
}
