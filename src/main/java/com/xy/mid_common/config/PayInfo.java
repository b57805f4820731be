/*
 * Every field, including money, is a string with no checks, and all of them start null until the
 * game sets them.
 */
package com.xy.mid_common.config;

/**
 * One purchase as the game describes it.
 */
public class PayInfo {

    public String money;
    public String productId;
    public String productName;
    public String gameUid;
    public String orderId;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String callbackUrl;
    public String extra1;
    public String extra2;
}
