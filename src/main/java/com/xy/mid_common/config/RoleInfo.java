/*
 * All fields are strings, including level and createRoleTime, and they start null with no checks.
 */
package com.xy.mid_common.config;

/**
 * A game role, for the enter-game, create-role and level-up reports.
 */
public class RoleInfo {

    public String uid;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String level;
    public String createRoleTime;
    public String ext;
}
