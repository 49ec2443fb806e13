/*
 * Mutable bean of user id, numeric app key, trace id, send time and sign, filled through setters;
 * sign has a setter but no getter.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * IM业务消息确认请求
 */
public class SyImBusinessMsgAckReq {
    private Integer userId;
    /**
     * Integer here, while the other request beans in this package hold the app key as a String.
     */
    private Integer appkey;
    private String traceId;
    private Long sendTime;
    private String sign;

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getAppkey() {
        return appkey;
    }

    public void setAppkey(Integer appkey) {
        this.appkey = appkey;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
