/*
 * Request body for starting an inner ad. It carries app, user, role, server, location, channel and
 * the game's trade number. Every setter returns this so a request is built in one chain, and
 * fields that are never set stay null.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

/**
 * 内置广告请求参数
 */
public class SyInnerAdReq {

    private String appKey;
    private String userId;
    private String roleId;
    private String roleName;
    private String serverNum;
    private String serverName;
    private String locationId;
    private String channelId;
    private String cpTradeSn;
    /**
     * Boxed Integer, so the type can stay unset as null instead of defaulting to 0.
     */
    private Integer type;

    public SyInnerAdReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyInnerAdReq setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public SyInnerAdReq setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public SyInnerAdReq setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public SyInnerAdReq setServerNum(String serverNum) {
        this.serverNum = serverNum;
        return this;
    }

    public SyInnerAdReq setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public SyInnerAdReq setLocationId(String locationId) {
        this.locationId = locationId;
        return this;
    }

    public SyInnerAdReq setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public SyInnerAdReq setCpTradeSn(String cpTradeSn) {
        this.cpTradeSn = cpTradeSn;
        return this;
    }

    public SyInnerAdReq setType(Integer type) {
        this.type = type;
        return this;
    }
}
