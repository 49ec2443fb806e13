/*
 * Holds the JSON a pay page sends back after placing an order: the user id, the pay type and a
 * nested OrderInfoBean with the order details. Only Gson fills the fields, by their
 * @SerializedName keys. There are no setters, and every type is boxed or an object, so a key
 * missing from the JSON leaves its getter returning null.
 */
package com.torritor.sy.sdk.core.web.pay.entity;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * 支付页面下单后传回的订单
 */
public class OrderInfo {
    @SerializedName("uid")
    private String uid;
    @SerializedName("pay_type")
    private Integer payType;
    @SerializedName("order_info")
    private OrderInfoBean orderInfo;

    public String getUid() {
        return uid;
    }

    public Integer getPayType() {
        return payType;
    }

    public OrderInfoBean getOrderInfo() {
        return orderInfo;
    }

    public static class OrderInfoBean {
        @SerializedName("yw_order_sn")
        private String ywOrderSn;
        @SerializedName("product")
        private String product;
        @SerializedName("app_role_name")
        private String appRoleName;
        @SerializedName("app_role_id")
        private String appRoleId;
        @SerializedName("product_id")
        private String productId;
        @SerializedName("server_id")
        private String serverId;
        @SerializedName("body")
        private String body;
        @SerializedName("notify_url")
        private String notifyUrl;
        @SerializedName("exchange_rate")
        private Integer exchangeRate;
        /**
         * BigDecimal keeps total_fee exact, so an amount such as 0.10 is not rounded the way a
         * double would round it.
         */
        @SerializedName("total_fee")
        private BigDecimal totalFee;

        public String getYwOrderSn() {
            return ywOrderSn;
        }

        public String getProduct() {
            return product;
        }

        public String getAppRoleName() {
            return appRoleName;
        }

        public String getAppRoleId() {
            return appRoleId;
        }

        public String getProductId() {
            return productId;
        }

        public String getServerId() {
            return serverId;
        }

        public String getBody() {
            return body;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public Integer getExchangeRate() {
            return exchangeRate;
        }

        public BigDecimal getTotalFee() {
            return totalFee;
        }
    }
}
