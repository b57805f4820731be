/*
 * Gson target for a guest login; isReg turns the text flag into a boolean.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted guest account handed out to a device without a saved login.
 */
public class Guest {
    @SerializedName("guestName")
    public String guestName;
    @SerializedName("guestPass")
    public String guestPass;
    /**
     * "1" when the guest account is already registered on the server.
     */
    @SerializedName("is_reg")
    public String is_reg;

    public boolean isReg() {
        // The constant is compared first, so a missing is_reg reads as false instead of throwing.
        return "1".equals(is_reg);
    }
}
