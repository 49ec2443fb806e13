/*
 * Role report payload gathering account, role, server, recharge, section, quest and level-item
 * data, filled through chained setters that return this. Most fields are boxed and start null. The
 * exceptions are gameRoleSum, which defaults to 1, sectionSum, which defaults to 0, and
 * levelItemType, a primitive int defaulting to 0, so those read back non-null even when never set.
 * Times come in two forms: roleCreateTime is a Long and serverCreatedTime is a Date.
 */
package com.plugin.sy.base.core.model;

import java.math.BigDecimal;
import java.util.Date;

public class RoleMessage {


    /**
     * 访问令牌
     */
    private String accessToken;


    /**
     * 用户ID
     */
    private Integer userId;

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
     * SDK产品标识
     */
    private String appKey;

    /**
     * 角色总数
     */
    private Integer gameRoleSum = 1;

    /**
     * 商城id
     */
    private String shopId;

    /**
     * 关卡类型
     */
    private String sectionType;

    /**
     * 主线关卡编号
     */
    private Integer mainSectionNo;

    /**
     * 关卡值
     */
    private String sectionValue;

    /**
     * 关卡名称（副本名称）
     */
    private String sectionName;

    /**
     * 关卡id（副本ID）
     */
    private String sectionId;

    /**
     * 关卡总量
     */
    private Integer sectionSum = 0;

    /**
     * 任务类型
     */
    private String questType;

    /**
     * 任务名称
     */
    private String questName;

    /**
     * 任务ID
     */
    private String questId;

    /**
     * 任务值
     */
    private Integer questValue;

    /**
     * 升级类型
     */
    private int levelItemType = 0;
    /**
     * 升级id
     */
    private String levelItemId;


    /**
     * Primitive int, so an unset value reads 0 and cannot be told apart from an explicit 0.
     */
    public int getLevelItemType() {
        return levelItemType;
    }

    /**
     * Takes a primitive, so null cannot be passed; any int, including a negative one, is kept.
     */
    public RoleMessage setLevelItemType(int levelItemType) {
        this.levelItemType = levelItemType;
        return this;
    }

    public String getLevelItemId() {
        return levelItemId;
    }

    /**
     * Stored separately from levelItemType; setting one leaves the other unchanged.
     */
    public RoleMessage setLevelItemId(String levelItemId) {
        this.levelItemId = levelItemId;
        return this;
    }

    public String getProfessionId() {
        return professionId;
    }

    public RoleMessage setProfessionId(String professionId) {
        this.professionId = professionId;
        return this;
    }

    /**
     * Reads 1 on a new instance because of the field initializer, but returns null if
     * setGameRoleSum(null) was called.
     */
    public Integer getGameRoleSum() {
        return gameRoleSum;
    }

    /**
     * Overwrites the default of 1 with no lower-bound check; 0 or null is stored as is.
     */
    public RoleMessage setGameRoleSum(Integer gameRoleSum) {
        this.gameRoleSum = gameRoleSum;
        return this;
    }

    /**
     * 职业名称
     */
    private String professionName;

    /**
     * Backed by the professionName field declared just above, among the methods rather than with
     * the other fields; it starts null.
     */
    public String getProfessionName() {
        return professionName;
    }

    public RoleMessage setProfessionName(String professionName) {
        this.professionName = professionName;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Stores the key as given; nothing checks that it matches the appKey held in SdkInfo.
     */
    public RoleMessage setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    /**
     * An Integer here, unlike the String userId in RequestParams; unboxing a null result into an
     * int throws NullPointerException.
     */
    public Integer getUserId() {
        return userId;
    }

    public RoleMessage setUserId(Integer userId) {
        this.userId = userId;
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

    public Integer getLevel() {
        return level;
    }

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

    /**
     * When comparing two amounts, compareTo treats 1.0 and 1.00 as equal while equals does not,
     * because BigDecimal equals also compares scale.
     */
    public BigDecimal getMoney() {
        return money;
    }

    public RoleMessage setMoney(BigDecimal money) {
        this.money = money;
        return this;
    }

    /**
     * A Long allows values beyond int range, such as 3,000,000,000; null until set.
     */
    public Long getBattlePower() {
        return battlePower;
    }

    public RoleMessage setBattlePower(Long battlePower) {
        this.battlePower = battlePower;
        return this;
    }

    /**
     * Kept separate from money; both are BigDecimal and start null.
     */
    public BigDecimal getTotalRecharge() {
        return totalRecharge;
    }


    public RoleMessage setTotalRecharge(BigDecimal totalRecharge) {
        this.totalRecharge = totalRecharge;
        return this;
    }


    /**
     * No code here ties this to the token in AuthInfo; it holds whatever value was last set.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public RoleMessage setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public RoleMessage setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }

    /**
     * Returns the stored Date itself; Date is mutable, so a caller that changes it changes this
     * object's value too.
     */
    public Date getServerCreatedTime() {
        return serverCreatedTime;
    }

    /**
     * Keeps the caller's Date reference without copying it.
     */
    public RoleMessage setServerCreatedTime(Date serverCreatedTime) {
        this.serverCreatedTime = serverCreatedTime;
        return this;
    }

    /**
     * A Long rather than a Date; the class does not fix its unit, so producers and readers must
     * agree on it.
     */
    public Long getRoleCreateTime() {
        return roleCreateTime;
    }

    public RoleMessage setRoleCreateTime(Long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
        return this;
    }

    public Integer getTurnLevel() {
        return turnLevel;
    }

    public RoleMessage setTurnLevel(Integer turnLevel) {
        this.turnLevel = turnLevel;
        return this;
    }

    /**
     * The section fields (type, main number, value, name, ID and total) are independent; nothing
     * ties them together or checks them as a set.
     */
    public String getSectionType() {
        return sectionType;
    }

    public RoleMessage setSectionType(String sectionType) {
        this.sectionType = sectionType;
        return this;
    }

    /**
     * Boxed Integer with no default, unlike sectionSum, so it is null until set.
     */
    public Integer getMainSectionNo() {
        return mainSectionNo;
    }

    public RoleMessage setMainSectionNo(Integer mainSectionNo) {
        this.mainSectionNo = mainSectionNo;
        return this;
    }

    public String getSectionValue() {
        return sectionValue;
    }

    public RoleMessage setSectionValue(String sectionValue) {
        this.sectionValue = sectionValue;
        return this;
    }

    public String getSectionName() {
        return sectionName;
    }

    public RoleMessage setSectionName(String sectionName) {
        this.sectionName = sectionName;
        return this;
    }

    public String getSectionId() {
        return sectionId;
    }

    public RoleMessage setSectionId(String sectionId) {
        this.sectionId = sectionId;
        return this;
    }

    /**
     * Reads 0 on a new instance from the field initializer; setSectionSum(null) replaces that with
     * null.
     */
    public Integer getSectionSum() {
        return sectionSum;
    }

    public RoleMessage setSectionSum(Integer sectionSum) {
        this.sectionSum = sectionSum;
        return this;
    }

    public String getQuestType() {
        return questType;
    }

    public RoleMessage setQuestType(String questType) {
        this.questType = questType;
        return this;
    }

    /**
     * An Integer, while sectionValue is a String, so the two value fields differ in type.
     */
    public Integer getQuestValue() {
        return questValue;
    }

    public RoleMessage setQuestValue(Integer questValue) {
        this.questValue = questValue;
        return this;
    }

    public String getQuestId() {
        return questId;
    }

    public RoleMessage setQuestId(String questId) {
        this.questId = questId;
        return this;
    }

    public String getQuestName() {
        return questName;
    }

    public RoleMessage setQuestName(String questName) {
        this.questName = questName;
        return this;
    }

    public String getShopId() {
        return shopId;
    }

    public RoleMessage setShopId(String shopId) {
        this.shopId = shopId;
        return this;
    }
}
