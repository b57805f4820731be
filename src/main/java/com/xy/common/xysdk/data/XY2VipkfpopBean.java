/*
 * Gson target of three text switches; a missing key leaves its field null, so compare with "1"
 * from the constant side.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted VIP service switches, each "1" or "0": pop the VIP prompt after login, pop it on a
 * floating-ball click, and show the VIP entry in the menus.
 */
public class XY2VipkfpopBean {
    @SerializedName("vip_kfchat_pop_status")
    public String vip_kfchat_pop_status;
    @SerializedName("clickFloatingBall")
    public String clickFloatingBall;
    @SerializedName("vip_kfchat_ball")
    public String vip_kfchat_ball;
}
