/*
 * Gson-mapped pair with an explicit constructor for building entries in code; there is no
 * no-argument constructor, so Gson creates instances without running this one when it reads JSON.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * An account and password of the old preference list (PreferenceUtils.getAccountList).
 */
public class XYAccount {
    @SerializedName("account")
    public String account;
    @SerializedName("password")
    public String password;

    public XYAccount(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
