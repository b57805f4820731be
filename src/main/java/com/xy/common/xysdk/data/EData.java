/*
 * Gson target for the outer encrypted payload; both values stay text and are only meaningful
 * together.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Encrypted reply body: cipher text o and timestamp t, for CipherUtils.decrypt(o, seed, t).
 */
public class EData {
    @SerializedName("o")
    public String o;
    @SerializedName("t")
    public String t;
}
