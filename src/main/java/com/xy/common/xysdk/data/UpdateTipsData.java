/*
 * Gson target of four text fields; link and notice_url are separate fields, so the one that type
 * does not select may be null.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Decrypted texts of the update screen: tips, and what the help link opens (type "2" a web link,
 * "3" a notice page).
 */
public class UpdateTipsData {
    @SerializedName("tips")
    public String tips;
    @SerializedName("type")
    public String type;
    @SerializedName("link")
    public String link;
    @SerializedName("notice_url")
    public String notice_url;
}
