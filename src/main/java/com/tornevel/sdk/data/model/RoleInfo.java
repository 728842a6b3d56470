/*
 * Six string fields with getters only; RoleReporter sends the same six values, under these names,
 * to the backend's role endpoint.
 */
package com.tornevel.sdk.data.model;

/**
 * The player's role in the game, as reported to the backend.
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    private String zoneId;
    private String zoneName;
    /**
     * Levels are strings, so no number check or conversion happens here.
     */
    private String roleLevel;
    private String roleVipLevel;

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }
}
