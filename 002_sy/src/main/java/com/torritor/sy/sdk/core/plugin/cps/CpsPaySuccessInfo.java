/*
 * Holds the details of a paid order for a success report, built either from a stored order record
 * or from a payment request, then adjusted through setters that each return this object so several
 * can be chained in one expression. The annotations declare that orderSn and product must be
 * non-blank, and that price must be non-null and at least 0, and userId non-null; this class does
 * not check them itself. All fields are String, BigDecimal, Date or Integer, so instances can be
 * serialized as the interface promises.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import com.torritor.android.lib.util.verify.Min;
import com.torritor.android.lib.util.verify.NotBlank;
import com.torritor.android.lib.util.verify.NotNull;
import com.torritor.sy.sdk.core.fun.pay.db.DbOrderInfo;
import com.torritor.sy.sdk.core.utils.Utils;
import com.plugin.sy.base.core.model.PayInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * cps支付成功信息上报参数封装
 */
public class CpsPaySuccessInfo implements Serializable {

    /**
     * Final and set only by the constructors, with no setter, so it is the one value fixed for the
     * life of the object.
     */
    @NotBlank
    private final String orderSn;
    /**
     * The single-string constructor leaves price null, so code using that constructor has to call
     * setPrice before the non-null and minimum-0 constraints can hold.
     */
    @Min(0.0)
    @NotNull
    private BigDecimal price;
    @NotNull
    private String userId;
    private Date createTime;
    private Integer payType;
    @NotBlank
    private String product;
    private Integer exchangeRate;
    private String appRoleName;
    private String appRoleId;
    private String productId;
    private String serverId;
    private String body;
    private String notifyUrl;


    /**
     * Only the order number is set; every other field stays null until its setter is called.
     */
    public CpsPaySuccessInfo(String orderSn) {
        this.orderSn = orderSn;
    }

    /**
     * Copies every field from the stored order record, so a report built this way carries userId
     * and payType, which the PayInfo constructor does not set.
     */
    public CpsPaySuccessInfo(DbOrderInfo dbOrderInfo){
        this.orderSn = dbOrderInfo.getOrderSn();
        // The total fee goes through doubleValue and BigDecimal.valueOf, which uses the double's
        // shortest string form, so a fee of 6 becomes 6.0 with scale 1 and a fee of 0.1 becomes
        // exactly 0.1.
        this.price = BigDecimal.valueOf(dbOrderInfo.getTotalFee().doubleValue());
        this.userId = dbOrderInfo.getUserId();
        this.createTime = dbOrderInfo.getCreateTime();
        this.payType = dbOrderInfo.getPayType();
        this.product = dbOrderInfo.getProduct();
        this.exchangeRate = dbOrderInfo.getExchangeRate();
        this.appRoleName = dbOrderInfo.getAppRoleName();
        this.appRoleId = dbOrderInfo.getAppRoleId();
        this.productId = dbOrderInfo.getProductId();
        this.serverId = dbOrderInfo.getServerId();
        this.body = dbOrderInfo.getBody();
        this.notifyUrl = dbOrderInfo.getNotifyUrl();
    }

    /**
     * 数据对象构造方法
     *
     * @param payInfo 支付信息
     */
    @Deprecated
    public CpsPaySuccessInfo(PayInfo payInfo) {
        // The payment's order id becomes orderSn; userId and payType are left null here, so they
        // must be set by chained setters if a report needs them.
        this.orderSn = payInfo.getOrderId();
        this.price = payInfo.getAmount();
        // createTime is stamped with Utils.date() when this object is built, not taken from the
        // payment info.
        this.createTime = Utils.date();
        this.product = payInfo.getProductName();
        this.exchangeRate = payInfo.getRate();
        this.appRoleName = payInfo.getRoleName();
        this.appRoleId = payInfo.getRoleId();
        this.productId = payInfo.getProductId();
        this.serverId = payInfo.getServerId();
        // The payment's extra field is stored as body.
        this.body = payInfo.getExtra();
        this.notifyUrl = payInfo.getNotifyUrl();
    }

    public String getOrderSn() {
        return orderSn;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Returns this so calls chain, for example new CpsPaySuccessInfo(sn).setPrice(p).setUserId(u).
     */
    public CpsPaySuccessInfo setPrice(BigDecimal price) {
        this.price = price;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public CpsPaySuccessInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public CpsPaySuccessInfo setCreateTime(Date createTime) {
        this.createTime = createTime;
        return this;
    }

    public Integer getPayType() {
        return payType;
    }

    public CpsPaySuccessInfo setPayType(Integer payType) {
        this.payType = payType;
        return this;
    }

    public String getProduct() {
        return product;
    }

    public CpsPaySuccessInfo setProduct(String product) {
        this.product = product;
        return this;
    }

    public Integer getExchangeRate() {
        return exchangeRate;
    }

    public CpsPaySuccessInfo setExchangeRate(Integer exchangeRate) {
        this.exchangeRate = exchangeRate;
        return this;
    }

    public String getAppRoleName() {
        return appRoleName;
    }

    public CpsPaySuccessInfo setAppRoleName(String appRoleName) {
        this.appRoleName = appRoleName;
        return this;
    }

    public String getAppRoleId() {
        return appRoleId;
    }

    public CpsPaySuccessInfo setAppRoleId(String appRoleId) {
        this.appRoleId = appRoleId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public CpsPaySuccessInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public CpsPaySuccessInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getBody() {
        return body;
    }

    public CpsPaySuccessInfo setBody(String body) {
        this.body = body;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public CpsPaySuccessInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }
}
