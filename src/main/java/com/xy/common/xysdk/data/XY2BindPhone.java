/*
 * One Gson shape is shared by several replies, so for any one request only some fields are filled
 * and the rest stay null.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted reply of the SMS, bind-phone, password and security requests. status "0" means done;
 * any other value is the showCode flag of a further verification, with its verifyId.
 */
public class XY2BindPhone {
    /**
     * Kept as text; compare it with the string "0", not with a number.
     */
    @SerializedName("status")
    public String status;
    @SerializedName("verifyId")
    public String verifyId;
    @SerializedName("islogin")
    public String islogin;
    @SerializedName("access_token")
    public String access_token;
    @SerializedName("account")
    public String account;
    @SerializedName("password")
    public String password;
}
