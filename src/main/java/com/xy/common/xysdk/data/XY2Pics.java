/*
 * Gson target; pics is null when the key is missing and may also be empty.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Decrypted list of slider-captcha background image URLs.
 */
public class XY2Pics {
    @SerializedName("pics")
    public List<String> pics;
}
