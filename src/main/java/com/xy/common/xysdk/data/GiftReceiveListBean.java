/*
 * Gson target for the claimed-gift list. The outer class and its nested item are both
 * Serializable, so the whole list can go into an Intent or Bundle.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Decrypted list of the gifts the user has claimed, in the form of GiftBean. The button text and
 * colors are filled in by the screen.
 */
public class GiftReceiveListBean implements Serializable {
    /**
     * Null when the reply has no "list" key, so check it before iterating.
     */
    @SerializedName("list")
    public List<Gift> giftList;
    @SerializedName("cdk_tips")
    public String cdk_tips;

    public static class Gift implements Serializable {
        @SerializedName("icon")
        public String icon;
        @SerializedName("gameName")
        public String gameName;
        @SerializedName("giftName")
        public String giftName;
        /**
         * The JSON key "giftContent" is bound to giftCode, as in GiftBean.
         */
        @SerializedName("giftContent")
        public String giftCode;
        /**
         * These have no annotation, but Gson still fills them when the reply has keys of the same
         * names; otherwise they stay null until set.
         */
        public String btTextColor;
        public String btBackColor;
        public String isRedemption;
    }
}
