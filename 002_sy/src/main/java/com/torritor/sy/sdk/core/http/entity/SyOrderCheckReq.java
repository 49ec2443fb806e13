/*
 * Order-query request body built by chaining setters that each return this, e.g. new
 * SyOrderCheckReq().setUserId(id).setAccessToken(token).setAppKey(key).setOrderSn(sn); it has no
 * getters.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 订单查询请求
 */
public class SyOrderCheckReq {
    private Integer userId;
    private String accessToken;
    private String appKey;
    private String orderSn;

    public SyOrderCheckReq setUserId(Integer userId) {
        this.userId = userId;
        return this;
    }

    public SyOrderCheckReq setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SyOrderCheckReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyOrderCheckReq setOrderSn(String orderSn) {
        this.orderSn = orderSn;
        return this;
    }
}
