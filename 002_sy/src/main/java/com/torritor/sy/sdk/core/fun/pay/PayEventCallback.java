/*
 * Pay callbacks: recording a created order, marking it paid, reporting payment, starting status
 * polling, and checking orders from the previous day.
 */
package com.torritor.sy.sdk.core.fun.pay;

import com.torritor.sy.sdk.core.fun.SyEventCallback;
import com.torritor.sy.sdk.core.web.pay.entity.OrderInfo;

/**
 * 支付事件：订单记录与轮询
 */
public interface PayEventCallback extends SyEventCallback {

    void payStartPolling();

    void createOrder(OrderInfo info);

    void sendOrderPayFinishUploadReport(String orderSn);

    void paySuccessOrder(String orderSn);

    void checkYesterdayOrder();
}
