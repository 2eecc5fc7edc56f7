/*
 * Stand-in for the gamefan channel SDK (com.yaoyue.release): the role reported to the channel.
 */
package com.yaoyue.release.model;

public class GameInfo {
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String zoneId;
    private String serverId;
    private String zoneName;
    private String vipLevel;
    private String rolePower;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    @Override
    public String toString() {
        return "GameInfo{roleId='" + roleId + "', roleLevel='" + roleLevel + "', roleName='" + roleName
                + "', zoneId='" + zoneId + "', serverId='" + serverId + "', zoneName='" + zoneName
                + "', vipLevel='" + vipLevel + "', rolePower='" + rolePower + "'}";
    }
}
