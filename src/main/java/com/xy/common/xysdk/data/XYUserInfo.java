/*
 * Gson-mapped record of one user: identity, display profile, tokens, the channel string in from,
 * plus account, password, type, gold and VIP fields. Fields without @SerializedName bind under
 * their own names. The is… helpers turn the string fields from and isreg into booleans by exact,
 * case-sensitive matching.
 */
package com.xy.common.xysdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class XYUserInfo {
    // 用户ID
    public String account;
    // 用户密码
    public String password;
    // 0:游客 1:普通共享用户
    public String type;
    public String bangWx;
    public String gameOpenId;
    // 金币
    public int gold;
    // 是否是VIP
    public int isVip;

    @SerializedName("verifyId")
    public String verifyId;

    @SerializedName("autotoken")
    public String autotoken;

    @SerializedName("over_time")
    public String over_time;

    @SerializedName("user_game_token")
    public String user_game_token;
    /**
     * The isEmpty check is followed by an exact, case-sensitive match, so from "Baidu" or " baidu"
     * returns false; the other channel helpers work the same way on their own strings.
     */
    public boolean isBaidu(){
        return (!TextUtils.isEmpty(from))&&(TextUtils.equals("baidu",from));
    }
    @SerializedName("uid")
    public String id;
    @SerializedName("uname")
    public String uname;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("isreg")
    public String isreg;

    public boolean isKuaiShou(){
        return (!TextUtils.isEmpty(from))&&(TextUtils.equals("kuaishou",from));
    }
    @SerializedName("nickname")
    public String nickName;
    @SerializedName("sex")
    public String sex;
    @SerializedName("headimgurl")
    public String headImgUrl;
    @SerializedName("from")
    public String from;
    /**
     * Gson fills token from access_token or, when that key is absent, from token; if both keys
     * appear, the one read last wins.
     */
    @SerializedName(value = "access_token",alternate = {"token"})
    public String token;
    /**
     * Returns false whatever the isVip int holds; the field and this method are separate members.
     */
    public boolean isVip(){
        return false;
    }
    @SerializedName("ischild")
    public String ischild;
    @SerializedName("login_time")
    public String loginTime;
    @SerializedName("adPic")
    public String adPic;
    @SerializedName("adUrl")
    public String adUrl;
    @SerializedName("status")
    public String status;
    /**
     * Only the exact text "1" counts as registered; null, "" and any other value give false.
     */
    public boolean isRegistered(){
        return (!TextUtils.isEmpty(isreg)) && isreg.equals("1");
    }

    public boolean isUC(){
        return (!TextUtils.isEmpty(from))&&(TextUtils.equals("uc",from));
    }
    public boolean isTouTiao(){
        return (!TextUtils.isEmpty(from))&&(TextUtils.equals("toutiao",from));
    }

    public boolean isBaidusoso(){
        return (!TextUtils.isEmpty(from))&&(TextUtils.equals("baidusoso",from));
    }
    public XYUserInfo(String id, String nickName, String sex, String headImgUrl, String loginTime, String token) {
        this.id = id;
        this.nickName = nickName;
        this.sex = sex;
        this.headImgUrl = headImgUrl;
        this.loginTime = loginTime;
        this.token = token;
    }

}
