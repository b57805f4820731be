/*
 * Gson target holding a single text flag; a missing key leaves it null.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted agreement version check: is_tan "1" when the changed agreement must be shown again.
 */
public class AgreementVersionBean {
    @SerializedName("is_tan")
    public String is_tan;
}
