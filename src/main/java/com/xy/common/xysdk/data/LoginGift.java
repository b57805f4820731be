/*
 * Gson model of a login gift response: a list of MLoginGift entries whose twelve string fields
 * hold the JSON values under the same keys.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Only the entries implement Serializable; this wrapper does not, so Java serialization must carry
 * the list or its items rather than a LoginGift.
 */
public class LoginGift {
    @SerializedName("list")
    public List<MLoginGift> list;

    public static class MLoginGift implements Serializable {

        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type;
        @SerializedName("type_name")
        public String type_name;
        @SerializedName("title")
        public String title;
        /**
         * A field named context holding the JSON key context; it is plain text and unrelated to an
         * Android Context.
         */
        @SerializedName("context")
        public String context;
        @SerializedName("gift_type")
        public String gift_type;
        @SerializedName("gift_type_name")
        public String gift_type_name;
        @SerializedName("gift_cid")
        public String gift_cid;
        @SerializedName("gift_sid")
        public String gift_sid;
        @SerializedName("img_title")
        public String img_title;
        @SerializedName("img_url")
        public String img_url;
        @SerializedName("tan_type")
        public String tan_type;

        /**
         * Prints all twelve fields in declaration order; a null field shows as 'null' in quotes,
         * so an absent id gives MLoginGift{id='null', ...} rather than an empty value.
         */
        @Override
        public String toString() {
            return "MLoginGift{" +
                    "id='" + id + '\'' +
                    ", type='" + type + '\'' +
                    ", type_name='" + type_name + '\'' +
                    ", title='" + title + '\'' +
                    ", context='" + context + '\'' +
                    ", gift_type='" + gift_type + '\'' +
                    ", gift_type_name='" + gift_type_name + '\'' +
                    ", gift_cid='" + gift_cid + '\'' +
                    ", gift_sid='" + gift_sid + '\'' +
                    ", img_title='" + img_title + '\'' +
                    ", img_url='" + img_url + '\'' +
                    ", tan_type='" + tan_type + '\'' +
                    '}';
        }
    }
}
