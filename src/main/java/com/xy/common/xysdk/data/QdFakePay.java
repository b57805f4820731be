/*
 * Gson target of two text fields; send_money is text and has to be parsed before it can be used as
 * a number.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted channel pay report: is_send "1" when a pay event is to be reported, with its amount.
 */
public class QdFakePay {
    @SerializedName("is_send")
    public String is_send;
    @SerializedName("send_money")
    public String send_money;
}
