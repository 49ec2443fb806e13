/*
 * Holds a game's order as handed to the SDK, with chained setters so an order can be built in one
 * expression, as WXinSDK.pay does from the game's own order type. No field is checked or
 * defaulted, so anything not set reads back as null. AbstractPlatformInterface.pay copies every
 * field one by one into a PlatformPayParams of the same shape.
 */
package com.torritor.fx.sdk.core.entity;

import java.math.BigDecimal;

/**
 * 游戏下单支付参数
 */
public class PayParams {

    /**
     * 游戏方订单号
     */
    private String cpTradeNo;

    /**
     * 角色ID
     */
    private String appRoleId;

    /**
     * 角色名称
     */
    private String appRoleName;

    /**
     * 服务器ID
     */
    private String serverId;

    /**
     * 商品ID
     */
    private String productId;

    /**
     * 商品名称
     */
    private String product;

    /**
     * 游戏方提供的异步通知地址
     */
    private String notifyUrl;

    /**
     * 充值比例
     */
    private Integer exchangeRate;

    /**
     * 交易金额（分）
     */
    private BigDecimal totalFee;

    /**
     * 签名，随订单作为 extra 上送
     */
    private String sign;

    public String getCpTradeNo() {
        return cpTradeNo;
    }

    public PayParams setCpTradeNo(String cpTradeNo) {
        this.cpTradeNo = cpTradeNo;
        return this;
    }

    public String getAppRoleId() {
        return appRoleId;
    }

    public PayParams setAppRoleId(String appRoleId) {
        this.appRoleId = appRoleId;
        return this;
    }

    public String getAppRoleName() {
        return appRoleName;
    }

    public PayParams setAppRoleName(String appRoleName) {
        this.appRoleName = appRoleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public PayParams setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public PayParams setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProduct() {
        return product;
    }

    public PayParams setProduct(String product) {
        this.product = product;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public PayParams setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public Integer getExchangeRate() {
        return exchangeRate;
    }

    /**
     * Stored as given; nothing in this class applies the rate to totalFee.
     */
    public PayParams setExchangeRate(Integer exchangeRate) {
        this.exchangeRate = exchangeRate;
        return this;
    }

    public BigDecimal getTotalFee() {
        return totalFee;
    }

    /**
     * The amount is in fen, so an order of 6 yuan carries 600; WXinSDK.pay fills it from the
     * game's money value without scaling.
     */
    public PayParams setTotalFee(BigDecimal totalFee) {
        this.totalFee = totalFee;
        return this;
    }

    public String getSign() {
        return sign;
    }

    /**
     * WXinSDK.pay puts the game's extension string here, so this holds whatever the game supplied,
     * not a value computed by this class.
     */
    public PayParams setSign(String sign) {
        this.sign = sign;
        return this;
    }
}
