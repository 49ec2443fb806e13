// Stand-in for the Dralelin/Aimi platform's role data, which cannot be had.
package com.dralelin.sdk.base;

public class AimiRoleData {
    /** "1", "2", "3", "7" or "8". */
    private String roleType;
    private String roleId;
    private String roleName;
    private String level;
    private String serverId;
    private String serverName;
    /** Epoch millis as text. */
    private String serverOpenTime;
    private String roleCreateTime;
    private String partyName;
    private String vip;
    private String balance;

    public String getRoleType() { return roleType; }
    public void setRoleType(String roleType) { this.roleType = roleType; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getServerId() { return serverId; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public String getServerOpenTime() { return serverOpenTime; }
    public void setServerOpenTime(String serverOpenTime) { this.serverOpenTime = serverOpenTime; }
    public String getRoleCreateTime() { return roleCreateTime; }
    public void setRoleCreateTime(String roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public String getPartyName() { return partyName; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public String getVip() { return vip; }
    public void setVip(String vip) { this.vip = vip; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
}
