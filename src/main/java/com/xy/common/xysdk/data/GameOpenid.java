/*
 * Gson target; a missing key leaves its int flag at 0, which is the same as "no", and leaves
 * openid null.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted WeChat binding of the account for this game. Flags are 1 (yes) or 0.
 */
public class GameOpenid {
    @SerializedName("openid")
    public String openid;
    @SerializedName("is_login")
    public int is_login;
    @SerializedName("is_bind_openid")
    public int is_bind_openid;
    @SerializedName("is_play")
    public int is_play;
}
