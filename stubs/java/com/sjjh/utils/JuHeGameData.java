/* Stand-in for the JuHe SDK's role data, as the game fills it in for a report. */
package com.sjjh.utils;

public class JuHeGameData {
    private String roleCreateTime;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @Override
    public String toString() {
        return "time=" + roleCreateTime + " role=" + roleId + " level=" + roleLevel + " name=" + roleName
                + " server=" + serverId + " serverName=" + serverName;
    }
}
