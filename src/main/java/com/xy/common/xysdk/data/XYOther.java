/*
 * Gson target holding one text field; mobile is null when the key is missing.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted phone number bound to an account.
 */
public class XYOther {
    @SerializedName("mobile")
    public String mobile;
}
