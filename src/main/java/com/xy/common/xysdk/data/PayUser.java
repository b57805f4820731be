/*
 * Gson target with one field; money stays text and is null if the key is missing.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the paying-user check: the amount paid.
 */
public class PayUser {
    @SerializedName("money")
    public String money;
}
