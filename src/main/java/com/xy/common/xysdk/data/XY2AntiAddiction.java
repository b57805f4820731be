/*
 * Gson target whose int fields default to 0 when a key is missing, which reads as no limit
 * applying; RealNameStatus reads the same keys into fields with other names.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted anti-addiction state after login: user type, minutes played, and the limits (1 =
 * applies).
 */
public class XY2AntiAddiction {
    @SerializedName("usertype")
    public int usertype;
    @SerializedName("onlineTimeMi")
    public int onlineTimeMi;
    @SerializedName("unsmz_limit_login")
    public int unsmz_limit_login;
    @SerializedName("spec_limit")
    public int spec_limit;
    @SerializedName("accum_limit")
    public int accum_limit;
}
