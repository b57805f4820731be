/*
 * Gson model of an encrypted reply's result object; it is also Serializable, so Java serialization
 * can write it.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "result" object of an encrypted reply: the cipher text ("o") and the key it was made with
 * ("t"). StringUtils.AESdecrypt(data, key) turns it back into the JSON payload.
 */
public class EncryptedResult implements Serializable {
    @SerializedName("o")
    public String data;
    @SerializedName("t")
    public String key;
}
