/*
 * Content of the checkOrder reply. payStatus is null when the server omits it.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 订单查询结果，payStatus 1 为已支付
 */
public class OrderResultMessage {
    private Integer payStatus;

    public Integer getPayStatus() {
        return payStatus;
    }
}
