/*
 * Gson target for the real-name check reply; the field names differ from the JSON keys, so the
 * annotations, not the names, decide what each field holds.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted /profile/userVerified reply. status is the user's verification status, a number as
 * text ("0" done; for a payment 2 pays on, 3 to 5 check the pay limit); source "reg" marks a new
 * registration. The anti-addiction values use the keys of XY2AntiAddiction: user type, the two
 * limits (1 = applies) and the unverified-login limit.
 */
public class RealNameStatus {
    @SerializedName("status")
    public String status;
    /**
     * The JSON key "scene" is read into source.
     */
    @SerializedName("scene")
    public String source;
    @SerializedName("usertype")
    public int antiAddictionLoginType;
    /**
     * An int key missing from the reply stays 0, which reads as the limit not applying.
     */
    @SerializedName("spec_limit")
    public int playTimeLimit;
    @SerializedName("accum_limit")
    public int curfewLimit;
    @SerializedName("unsmz_limit_login")
    public int unsmzLimitLogin;
}
