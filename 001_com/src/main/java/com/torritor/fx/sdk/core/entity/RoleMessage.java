/*
 * Carries a snapshot of a role for reporting: its identity, progress, wealth and server, plus
 * section, quest and level-item fields for particular report nodes. WXinSDK.submitRoleInfo builds
 * one for each report and fills the identity, level, server, guild, VIP, money and total-recharge
 * fields, leaving the rest at their defaults; cancellationAccount also takes one. Most fields
 * start null, but fxGameroleSum starts at 1 and fxSectionSum and fxLevelItemType start at 0, so
 * those read as set even when nothing assigned them. Every setter returns this for chaining.
 */
package com.torritor.fx.sdk.core.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 角色信息
 */
public class RoleMessage {

    /**
     * 访问令牌
     */
    private String accessToken;

    /**
     * 角色ID
     */
    private String roleId;

    /**
     * 角色名称
     */
    private String roleName;

    /**
     * 等级
     */
    private Integer level;

    /**
     * 帮会名称
     */
    private String guild;

    /**
     * 钻石数量
     */
    private BigDecimal money;

    /**
     * 战斗力
     */
    private Long battlePower;

    /**
     * vip等级
     */
    private Integer vipLevel;

    /**
     * 角色创建时间
     */
    private Long roleCreateTime;

    /**
     * 服务器编号
     */
    private String serverId;

    /**
     * 服务器名称
     */
    private String serverName;

    /**
     * 创区时间
     */
    private Date serverCreatedTime;

    /**
     * 充值总额
     */
    private BigDecimal totalRecharge;

    /**
     * 转生等级
     */
    private Integer turnLevel;

    /**
     * 职业id
     */
    private String professionId;

    /**
     * 职业名称
     */
    private String professionName;

    /**
     * 角色总数
     */
    private Integer fxGameroleSum = 1;

    /**
     * 商城id
     */
    private String fxShopId;

    /**
     * 关卡类型
     */
    private String fxSectionType;

    /**
     * 主线关卡编号
     */
    private Integer fxMainSectionNo;

    /**
     * 关卡值
     */
    private String fxSectionValue;

    /**
     * 关卡名称（副本名称）
     */
    private String fxSectionName;

    /**
     * 关卡id（副本ID）
     */
    private String fxSectionId;

    /**
     * 关卡总量
     */
    private Integer fxSectionSum = 0;

    /**
     * 任务类型
     */
    private String fxQuestType;

    /**
     * 任务名称
     */
    private String fxQuestName;

    /**
     * 任务ID
     */
    private String fxQuestId;

    /**
     * 任务值
     */
    private Integer fxQuestValue;

    /**
     * 升级类型
     */
    private int fxLevelItemType = 0;

    /**
     * 升级id
     */
    private String fxLevelItemId;

    /**
     * submitRoleInfo does not fill this, so reports built there carry a null token.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public RoleMessage setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public RoleMessage setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public RoleMessage setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public Integer getLevel() {
        return level;
    }

    /**
     * submitRoleInfo passes the result of parsing the game's level string, so a non-integer level
     * such as "12a" arrives as null instead of failing the report.
     */
    public RoleMessage setLevel(Integer level) {
        this.level = level;
        return this;
    }

    public String getGuild() {
        return guild;
    }

    public RoleMessage setGuild(String guild) {
        this.guild = guild;
        return this;
    }

    public BigDecimal getMoney() {
        return money;
    }

    /**
     * When set by submitRoleInfo, this value comes from Float.toString of the game's balance. A
     * float 0.1 therefore becomes exactly 0.1, not the long binary expansion that a BigDecimal
     * built straight from the float would hold.
     */
    public RoleMessage setMoney(BigDecimal money) {
        this.money = money;
        return this;
    }

    public Long getBattlePower() {
        return battlePower;
    }

    /**
     * A Long, so battle power above the int range fits; submitRoleInfo does not set it.
     */
    public RoleMessage setBattlePower(Long battlePower) {
        this.battlePower = battlePower;
        return this;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    /**
     * Filled from the game's VIP string in the same way as level, so a non-integer VIP level
     * becomes null.
     */
    public RoleMessage setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    public Long getRoleCreateTime() {
        return roleCreateTime;
    }

    /**
     * A Long whose unit is not fixed here, unlike serverCreatedTime, which is a Date;
     * submitRoleInfo leaves it null.
     */
    public RoleMessage setRoleCreateTime(Long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public RoleMessage setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RoleMessage setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public Date getServerCreatedTime() {
        return serverCreatedTime;
    }

    /**
     * Stores the Date reference it is given, so changing that Date later also changes this
     * message. submitRoleInfo passes a new Date parsed at Beijing midnight, or null when the
     * game's value could not be parsed.
     */
    public RoleMessage setServerCreatedTime(Date serverCreatedTime) {
        this.serverCreatedTime = serverCreatedTime;
        return this;
    }

    public BigDecimal getTotalRecharge() {
        return totalRecharge;
    }

    /**
     * submitRoleInfo fills this with BigDecimal.valueOf applied to the game's total_recharge
     * value.
     */
    public RoleMessage setTotalRecharge(BigDecimal totalRecharge) {
        this.totalRecharge = totalRecharge;
        return this;
    }

    public Integer getTurnLevel() {
        return turnLevel;
    }

    public RoleMessage setTurnLevel(Integer turnLevel) {
        this.turnLevel = turnLevel;
        return this;
    }

    public String getProfessionId() {
        return professionId;
    }

    public RoleMessage setProfessionId(String professionId) {
        this.professionId = professionId;
        return this;
    }

    public String getProfessionName() {
        return professionName;
    }

    public RoleMessage setProfessionName(String professionName) {
        this.professionName = professionName;
        return this;
    }

    public Integer getFxGameroleSum() {
        return fxGameroleSum;
    }

    /**
     * Starts at 1, so a message built without this setter still reports one role; passing null
     * sets the field to null.
     */
    public RoleMessage setFxGameroleSum(Integer fxGameroleSum) {
        this.fxGameroleSum = fxGameroleSum;
        return this;
    }

    public String getFxShopId() {
        return fxShopId;
    }

    public RoleMessage setFxShopId(String fxShopId) {
        this.fxShopId = fxShopId;
        return this;
    }

    public String getFxSectionType() {
        return fxSectionType;
    }

    public RoleMessage setFxSectionType(String fxSectionType) {
        this.fxSectionType = fxSectionType;
        return this;
    }

    public Integer getFxMainSectionNo() {
        return fxMainSectionNo;
    }

    public RoleMessage setFxMainSectionNo(Integer fxMainSectionNo) {
        this.fxMainSectionNo = fxMainSectionNo;
        return this;
    }

    public String getFxSectionValue() {
        return fxSectionValue;
    }

    /**
     * The section value is free text, while fxQuestValue is an Integer, so code that reads one
     * like the other needs a conversion.
     */
    public RoleMessage setFxSectionValue(String fxSectionValue) {
        this.fxSectionValue = fxSectionValue;
        return this;
    }

    public String getFxSectionName() {
        return fxSectionName;
    }

    public RoleMessage setFxSectionName(String fxSectionName) {
        this.fxSectionName = fxSectionName;
        return this;
    }

    public String getFxSectionId() {
        return fxSectionId;
    }

    public RoleMessage setFxSectionId(String fxSectionId) {
        this.fxSectionId = fxSectionId;
        return this;
    }

    public Integer getFxSectionSum() {
        return fxSectionSum;
    }

    /**
     * Starts at 0, not null, so a reader cannot tell from this field whether it was ever set or
     * set to zero.
     */
    public RoleMessage setFxSectionSum(Integer fxSectionSum) {
        this.fxSectionSum = fxSectionSum;
        return this;
    }

    public String getFxQuestType() {
        return fxQuestType;
    }

    public RoleMessage setFxQuestType(String fxQuestType) {
        this.fxQuestType = fxQuestType;
        return this;
    }

    public String getFxQuestName() {
        return fxQuestName;
    }

    public RoleMessage setFxQuestName(String fxQuestName) {
        this.fxQuestName = fxQuestName;
        return this;
    }

    public String getFxQuestId() {
        return fxQuestId;
    }

    public RoleMessage setFxQuestId(String fxQuestId) {
        this.fxQuestId = fxQuestId;
        return this;
    }

    public Integer getFxQuestValue() {
        return fxQuestValue;
    }

    public RoleMessage setFxQuestValue(Integer fxQuestValue) {
        this.fxQuestValue = fxQuestValue;
        return this;
    }

    public int getFxLevelItemType() {
        return fxLevelItemType;
    }

    /**
     * A primitive int, so it can never be null and defaults to 0, unlike the other numeric fields,
     * which are boxed.
     */
    public RoleMessage setFxLevelItemType(int fxLevelItemType) {
        this.fxLevelItemType = fxLevelItemType;
        return this;
    }

    public String getFxLevelItemId() {
        return fxLevelItemId;
    }

    public RoleMessage setFxLevelItemId(String fxLevelItemId) {
        this.fxLevelItemId = fxLevelItemId;
        return this;
    }
}
