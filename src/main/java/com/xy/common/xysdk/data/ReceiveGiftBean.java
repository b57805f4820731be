/*
 * Gson target; a missing status key also gives 0, the same value as a claimed gift.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted result of claiming a gift: status 0 when claimed.
 */
public class ReceiveGiftBean {
    @SerializedName("status")
    public int status;
}
