/*
 * Gson model of the loginSend reply; only is_reg is read, into a.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

/**
 * loginSend reply: is_reg "1" when this login registered a new user.
 */
public class CheckResult {
    @SerializedName("is_reg")
    public String a;
}
