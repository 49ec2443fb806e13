/*
 * Carries the same ten order fields as PayParams, in the form that a platform adapter's pay method
 * receives. It is filled only by copying: AbstractPlatformInterface.pay reads each PayParams
 * getter and calls the matching setter here. The two classes must therefore keep the same fields,
 * or a new field reaches the platform as null. Setters return this so the copy reads as one
 * chained expression.
 */
package com.torritor.fx.sdk.core.entity;

import java.math.BigDecimal;

/**
 * 平台下单支付参数，字段同创建订单接口
 */
public class PlatformPayParams {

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

    public PlatformPayParams setCpTradeNo(String cpTradeNo) {
        this.cpTradeNo = cpTradeNo;
        return this;
    }

    public String getAppRoleId() {
        return appRoleId;
    }

    public PlatformPayParams setAppRoleId(String appRoleId) {
        this.appRoleId = appRoleId;
        return this;
    }

    public String getAppRoleName() {
        return appRoleName;
    }

    public PlatformPayParams setAppRoleName(String appRoleName) {
        this.appRoleName = appRoleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public PlatformPayParams setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public PlatformPayParams setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProduct() {
        return product;
    }

    public PlatformPayParams setProduct(String product) {
        this.product = product;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public PlatformPayParams setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public Integer getExchangeRate() {
        return exchangeRate;
    }

    public PlatformPayParams setExchangeRate(Integer exchangeRate) {
        // Null when the game left the rate unset, because the copy does not supply a default.
        this.exchangeRate = exchangeRate;
        return this;
    }

    public BigDecimal getTotalFee() {
        return totalFee;
    }

    /**
     * The copy passes the same BigDecimal reference from PayParams, still in fen; the copy does no
     * scaling or rounding.
     */
    public PlatformPayParams setTotalFee(BigDecimal totalFee) {
        this.totalFee = totalFee;
        return this;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Holds the game's extension string, passed from WXinSDK.pay through PayParams unchanged.
     */
    public PlatformPayParams setSign(String sign) {
        this.sign = sign;
        return this;
    }
}
