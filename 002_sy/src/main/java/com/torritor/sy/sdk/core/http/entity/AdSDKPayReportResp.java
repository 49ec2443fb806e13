package com.torritor.sy.sdk.core.http.entity;

/**
 * 广告SDK支付上报响应
 */
public class AdSDKPayReportResp {

    /**
     * 上报给 Cps 的订单信息
     */
    public static class BaseOrderInfo {
    }
}
