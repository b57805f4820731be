/*
 * Generic Gson envelope; result is bound to T only when the caller parses with a full
 * parameterised type, otherwise Gson fills it with maps and lists.
 */
package com.xy.common.xysdk.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Envelope of every server reply: {"errNo": "0", "msg": "...", "result": ...}. errNo "0" is
 * success; other codes are read by some callers ("204", "222", "1").
 */
public class XYCommonResp<T> implements Serializable {
    @SerializedName("errNo")
    public String errNo;
    @SerializedName("msg")
    public String msg;
    @SerializedName("result")
    public T result;

    public boolean isSuccess() {
        // Compared as text; Gson reads a numeric 0 into this String field as "0", so that still
        // counts as success.
        return "0".equals(errNo);
    }

    /** The envelope as JSON, so XYJsonCallback.onError can read msg back from an error body. */
    @Override
    public String toString() {
        // Builds a new Gson on every call, and result is written using its runtime type.
        return new Gson().toJson(this);
    }
}
