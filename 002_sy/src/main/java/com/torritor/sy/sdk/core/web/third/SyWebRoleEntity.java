/*
 * Collects role data through chained setters, each of which stores its argument and returns this.
 * There are no getters. Boxed and object fields stay null until they are set, while the primitive
 * flashType defaults to 0.
 */
package com.torritor.sy.sdk.core.web.third;

import java.math.BigDecimal;
import java.util.List;

/**
 * 传给页面的角色信息
 */
public class SyWebRoleEntity {
    private String roleId;
    private String level;
    /**
     * Boxed, so this stays null when setUserId is never called, unlike flashType.
     */
    private Integer userId;
    private String roleName;
    private String guild;
    /**
     * showFlashId holds strings while flashId holds integers. Both setters store the list
     * reference as given, so the caller's later changes to those lists show through.
     */
    private List<String> showFlashId;
    private List<Integer> flashId;
    /**
     * Primitive, so this is 0 rather than null when setFlashType is never called.
     */
    private int flashType;
    private String serverId;
    private String serverName;
    private Long battlePower;
    /**
     * BigDecimal keeps the recharge total exact instead of rounding it as a double.
     */
    private BigDecimal totalRecharge;
    private Integer turnLevel;
    private Integer vipLevel;
    /**
     * Kept as a plain string; nothing here parses it or checks its format.
     */
    private String serverCreatedAt;
    private String actType;
    private String h5Link;

    public SyWebRoleEntity setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public SyWebRoleEntity setLevel(String level) {
        this.level = level;
        return this;
    }

    public SyWebRoleEntity setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public SyWebRoleEntity setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public SyWebRoleEntity setGuild(String guild) {
        this.guild = guild;
        return this;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public SyWebRoleEntity setShowFlashId(List<String> showFlashId) {
        this.showFlashId = showFlashId;
        return this;
    }

    public SyWebRoleEntity setFlashId(List<Integer> flashId) {
        this.flashId = flashId;
        return this;
    }

    public SyWebRoleEntity setFlashType(int flashType) {
        this.flashType = flashType;
        return this;
    }

    public SyWebRoleEntity setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public SyWebRoleEntity setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public SyWebRoleEntity setBattlePower(Long battlePower) {
        this.battlePower = battlePower;
        return this;
    }

    public SyWebRoleEntity setTotalRecharge(BigDecimal totalRecharge) {
        this.totalRecharge = totalRecharge;
        return this;
    }

    public SyWebRoleEntity setTurnLevel(Integer turnLevel) {
        this.turnLevel = turnLevel;
        return this;
    }

    public SyWebRoleEntity setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public SyWebRoleEntity setServerCreatedAt(String serverCreatedAt) {
        this.serverCreatedAt = serverCreatedAt;
        return this;
    }

    public SyWebRoleEntity setActType(String actType) {
        this.actType = actType;
        return this;
    }

    public SyWebRoleEntity setH5Link(String h5Link) {
        this.h5Link = h5Link;
        return this;
    }
}
