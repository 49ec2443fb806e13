/*
 * Order-creation payload serialized with Gson. Each field's SerializedName sets its wire key, such
 * as product_id or total_fee, and the imported verify annotations mark which fields must be
 * non-blank, non-null or at least zero. Values go in through chained setters and come back
 * unchanged; nothing in this class enforces those annotations itself. It implements Serializable
 * so it can pass through Java serialization.
 */
package com.plugin.sy.base.core.model;

import com.google.gson.annotations.SerializedName;
import com.torritor.android.lib.util.verify.Min;
import com.torritor.android.lib.util.verify.NotBlank;
import com.torritor.android.lib.util.verify.NotNull;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Description：创建订单实体类
 */
public class PayInfo implements Serializable {

    /**
     * 访问令牌
     */
    @SerializedName(value = "access_token")
    private String accessToken;


    /**
     * 商品ID
     */
    @SerializedName(value = "product_id")
    @NotBlank
    private String productId;

    /**
     * 商品名称
     */
    @SerializedName(value = "product")
    @NotBlank
    private String productName;


    /**
     * 游戏方订单号
     */
    @SerializedName(value = "cp_trade_no")
    @NotBlank
    private String orderId;


    /**
     * 游戏方提供的异步通知地址
     */
    @SerializedName(value = "notify_url")
    @NotBlank
    private String notifyUrl;

    /**
     * 角色ID
     */
    @SerializedName(value = "app_role_id")
    @NotBlank
    private String roleId;

    /**
     * 角色名称
     */
    @SerializedName(value = "app_role_name")
    @NotBlank
    private String roleName;

    /**
     * 服务器ID
     */
    @SerializedName(value = "server_id")
    @NotBlank
    private String serverId;


    /**
     * 充值比例
     */
    @SerializedName(value = "exchange_rate")
    @Min(0)
    @NotNull
    private Integer rate;


    /**
     * 支付信息
     */
    @SerializedName(value = "body")
    private String payInfo;


    /**
     * 交易金额
     */
    @SerializedName(value = "total_fee")
    @Min(0)
    @NotNull
    private BigDecimal amount;

    /**
     * 客户端自定义字符串
     */
    @SerializedName(value = "extra")
    private String extra;

    /**
     * Returns the game-side order number, sent under the key cp_trade_no and marked NotBlank.
     */
    public String getOrderId() {
        return orderId;
    }

    public PayInfo setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public PayInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public PayInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public PayInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public PayInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public PayInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public PayInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    /**
     * Boxed Integer, null until set; it is annotated NotNull and Min(0) and sent as exchange_rate.
     */
    public Integer getRate() {
        return rate;
    }

    /**
     * Stores any Integer, including negatives or null; under Min(0), 0 passes and -1 does not, but
     * only where the annotations are checked.
     */
    public PayInfo setRate(Integer rate) {
        this.rate = rate;
        return this;
    }

    /**
     * Serialized under body; like extra and access_token, it has no required-field annotation.
     */
    public String getPayInfo() {
        return payInfo;
    }

    public PayInfo setPayInfo(String payInfo) {
        this.payInfo = payInfo;
        return this;
    }

    /**
     * BigDecimal keeps the exact decimal scale given; for example, new BigDecimal("6.00") keeps
     * two places. It is sent as total_fee.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Accepts the value as given; nothing here rounds it or checks its scale.
     */
    public PayInfo setAmount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public PayInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }


    /**
     * access_token has no validation annotation, unlike the product, order, role and server
     * fields, so it may stay null.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public PayInfo setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }
}
