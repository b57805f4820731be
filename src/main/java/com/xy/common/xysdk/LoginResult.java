/*
 * Gson model of the decrypted dynamic-code login reply; each field maps to the JSON key of the
 * same name.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted secureLogin (dynamic code) reply: the new token, the status ("0" logged in, other
 * values a further showCode flag) and that step's verifyId.
 */
public class LoginResult {
    @SerializedName("token")
    public String token;
    @SerializedName("status")
    public String status;
    @SerializedName("verifyId")
    public String verifyId;
}
