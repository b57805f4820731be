/*
 * A plain holder of the user's fields as strings. The constructor fills all of them except bangWx,
 * which stays null until assigned.
 */
package com.xy.mid_common.bean;

/**
 * The logged-in user as handed to the game.
 */
public class XYUserInfo {

    public String id;
    public String nickName;
    public String sex;
    public String headImgUrl;
    public String token;
    public String loginTime;
    public String bangWx;

    /**
     * No checks are made; null arguments are stored as given.
     */
    public XYUserInfo(String id, String nickName, String sex, String headImgUrl, String token, String loginTime) {
        this.id = id;
        this.nickName = nickName;
        this.sex = sex;
        this.headImgUrl = headImgUrl;
        this.token = token;
        this.loginTime = loginTime;
    }
}
