/*
 * Gson model of a gift list response: the list of Gift entries plus the cdk_tips text, with each
 * Gift also Serializable.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GiftBean implements Serializable {


    @SerializedName("list")
    public List<Gift> giftList;
    @SerializedName("cdk_tips")
    public String cdk_tips;

    public static class Gift implements Serializable {
        @SerializedName("giftId")
        public String giftId;
        @SerializedName("icon")
        public String icon;
        @SerializedName("sid")
        public String sid;
        @SerializedName("gameName")
        public String gameName;
        @SerializedName("giftName")
        public String giftName;
        /**
         * The JSON key giftContent fills the field giftCode.
         */
        @SerializedName("giftContent")
        public String giftCode;
        @SerializedName("is_mobile_cdk")
        public int isMobileCdk;
        public String btTextColor;
        public String btBackColor;
        public String isRedemption;
    }

}
