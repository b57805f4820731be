/*
 * Gson model of one user's account-management data: login source, binding and password flags,
 * profile fields, real-name and age status, uid and phone numbers. Every value, flags included, is
 * a String, so a key missing from the JSON leaves the field null, and checks must handle null as
 * well as the text values.
 */
package com.xy.common.xysdk.data;

import com.google.gson.annotations.SerializedName;

public class XY2AccountManagement {
    @SerializedName("from")
    public String from;
    @SerializedName("isbang")
    public String isbang;
    @SerializedName("loginMobile")
    public String loginMobile;
    @SerializedName("ischeck")
    public String ischeck;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("sex")
    public String sex;
    @SerializedName("isetpass")
    public String isetpass;
    @SerializedName("headimgurl")
    public String headimgurl;
    @SerializedName("realname")
    public String realname;
    @SerializedName("realcard")
    public String realcard;
    @SerializedName("agestatus")
    public String agestatus;
    @SerializedName("ischild")
    public String ischild;
    @SerializedName("uid")
    public String uid;
    //是否绑定账号密码
    @SerializedName("islogin")
    public String islogin;
    //是否能够修改密码  1为能修改 非1或者空不能修改
    @SerializedName("ismodify")
    public String ismodify;
    //绑定手机
    @SerializedName("bindPhone")
    public String bindPhone;
    //修改密码手机号
    @SerializedName("pwdPhone")
    public String pwdPhone;
}
