/*
 * Server reply to the ad-begin call. orderSn is only meaningful when the status allows playing.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

/**
 * status 1 播放（带 orderSn），2 今日次数已达上限，3 充值已达标跳过
 */
public class SyInnerAdResp {

    private Integer status;
    private String orderSn;

    public Integer getStatus() {
        return status;
    }

    public String getOrderSn() {
        return orderSn;
    }
}
