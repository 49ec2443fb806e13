/*
 * Bundles the user, role, server and reward details for a rewarded-ad request, which is passed to
 * preloadStimulateAd and showStimulateAd. Both of those are empty in AbstractPlatformInterface, so
 * a value here is read only by an adapter that overrides them. Every field starts null, and
 * setters return this so a request can be built in one chain.
 */
package com.torritor.fx.sdk.core.entity;

/**
 * 请求参数
 */
public class RequestParams {

    /**
     * 用户id
     */
    private String userId;

    /**
     * 角色ID
     */
    private String roleId;

    /**
     * 角色名称
     */
    private String roleName;

    /**
     * 服务器ID
     */
    private String serverId;

    /**
     * 服务器名称
     */
    private String serverName;

    /**
     * 广告位ID
     */
    private String adCodeId;

    /**
     * 奖励名称
     */
    private String rewardName;

    /**
     * 奖励数量
     */
    private Integer rewardAmount;

    /**
     * cp 流水号
     */
    private String cpTradeSn;

    public String getUserId() {
        return userId;
    }

    public RequestParams setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public RequestParams setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public RequestParams setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public RequestParams setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RequestParams setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getAdCodeId() {
        return adCodeId;
    }

    public RequestParams setAdCodeId(String adCodeId) {
        this.adCodeId = adCodeId;
        return this;
    }

    public String getRewardName() {
        return rewardName;
    }

    public RequestParams setRewardName(String rewardName) {
        this.rewardName = rewardName;
        return this;
    }

    public Integer getRewardAmount() {
        return rewardAmount;
    }

    /**
     * Boxed, so an unset amount reads back as null, and unboxing it into an int would throw
     * NullPointerException.
     */
    public RequestParams setRewardAmount(Integer rewardAmount) {
        this.rewardAmount = rewardAmount;
        return this;
    }

    public String getCpTradeSn() {
        return cpTradeSn;
    }

    /**
     * This class names the game's serial cpTradeSn, while the order classes name their game order
     * number cpTradeNo; the two are separate fields in separate classes.
     */
    public RequestParams setCpTradeSn(String cpTradeSn) {
        this.cpTradeSn = cpTradeSn;
        return this;
    }
}
