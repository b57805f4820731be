/*
 * Mutable bean for one saved login, filled by a constructor or setters and read back through
 * getters. autoToken, source and shared have setters only, so this class can write them but cannot
 * read them back. isShareToken is the only field whose getter replaces a missing value with a
 * default.
 */
package com.xy.common.xysdk;

/**
 * One saved login. Kept as JSON by the account stores: the local list (widget.AccountStore) and
 * the shared list (util.AccountStore), whose entries carry account, uid, token, type and
 * loginTime.
 */
public class LoginRecord {
    private String account;
    private String password;
    /**
     * Stays 0 when never set, as with the no-argument constructor.
     */
    private long loginTime;
    private String uid;
    private String token;
    private String type;
    private String autoToken;
    private String source;
    private String isShareToken;
    private String shared;

    /**
     * Leaves every field null and loginTime at 0 until it is set.
     */
    public LoginRecord() {
    }

    /**
     * Sets the six core fields; autoToken, source, isShareToken and shared stay null.
     */
    public LoginRecord(String account, String password, long loginTime, String uid, String token, String type) {
        this.account = account;
        this.password = password;
        this.loginTime = loginTime;
        this.uid = uid;
        this.token = token;
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAutoToken(String autoToken) {
        this.autoToken = autoToken;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * "1" when the token came from the shared list; "0" for this game's own records.
     */
    public String getIsShareToken() {
        // A record that never had the flag set, such as one made by either constructor, reads as
        // "0" here.
        return isShareToken == null ? "0" : isShareToken;
    }

    public void setIsShareToken(String isShareToken) {
        this.isShareToken = isShareToken;
    }

    public void setShared(String shared) {
        this.shared = shared;
    }
}
