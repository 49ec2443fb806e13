/*
 * A LitePal table row for one local order. It stores the user, status, check count, creation time
 * and the pay details sent with the order. Setters return this, so a row can be filled in one
 * chain before saving.
 */
package com.torritor.sy.sdk.core.fun.pay.db;

import org.litepal.crud.LitePalSupport;

import java.util.Date;

/**
 * 本地订单记录。status：0 已创建，1 已支付，2 已上报 CPS
 */
public class DbOrderInfo extends LitePalSupport {

    /**
     * No setter here: the id is the row's primary key, which LitePal manages.
     */
    private long id;
    private String orderSn;
    private String userId;
    private int status;
    /**
     * A primitive int, so a new row starts with a check count of 0.
     */
    private int checkCount;
    /**
     * Stays null unless set explicitly.
     */
    private Date createTime;
    /**
     * Boxed numeric fields stay null when unset instead of defaulting to 0. A stored row can
     * therefore tell a missing value from a zero.
     */
    private Integer payType;
    private Double totalFee;
    private String product;
    private Integer exchangeRate;
    private String appRoleName;
    private String appRoleId;
    private String productId;
    private String serverId;
    private String body;
    private String notifyUrl;

    public long getId() {
        return id;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public DbOrderInfo setOrderSn(String orderSn) {
        this.orderSn = orderSn;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public DbOrderInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Takes any int; nothing here checks it against the three documented states.
     */
    public DbOrderInfo setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getCheckCount() {
        return checkCount;
    }

    public DbOrderInfo setCheckCount(int checkCount) {
        this.checkCount = checkCount;
        return this;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public DbOrderInfo setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public Integer getPayType() {
        return payType;
    }

    public DbOrderInfo setPayType(Integer payType) {
        this.payType = payType;
        return this;
    }

    public Double getTotalFee() {
        return totalFee;
    }

    /**
     * Accepts any Number and stores its double value: an int 6 becomes 6.0, and a BigDecimal 6.50
     * becomes 6.5. Null stays null.
     */
    public DbOrderInfo setTotalFee(Number totalFee) {
        this.totalFee = totalFee == null ? null : totalFee.doubleValue();
        return this;
    }

    public String getProduct() {
        return product;
    }

    public DbOrderInfo setProduct(String product) {
        this.product = product;
        return this;
    }

    public Integer getExchangeRate() {
        return exchangeRate;
    }

    public DbOrderInfo setExchangeRate(Integer exchangeRate) {
        this.exchangeRate = exchangeRate;
        return this;
    }

    public String getAppRoleName() {
        return appRoleName;
    }

    public DbOrderInfo setAppRoleName(String appRoleName) {
        this.appRoleName = appRoleName;
        return this;
    }

    public String getAppRoleId() {
        return appRoleId;
    }

    public DbOrderInfo setAppRoleId(String appRoleId) {
        this.appRoleId = appRoleId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public DbOrderInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public DbOrderInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getBody() {
        return body;
    }

    public DbOrderInfo setBody(String body) {
        this.body = body;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public DbOrderInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }
}
