/*
 * Keeps a local LitePal record of each order and polls the server until the order is paid, then
 * reports the payment to the CPS plugin once. createOrder saves a row with status 0. A fixed-rate
 * task, or checkOrder on demand, selects today's status-0 rows and queries each one. A paid
 * response moves the row to status 1 and then, in a later handler task, to status 2 while the
 * report is sent. Other success paths can set status 1 directly with paySuccessOrder, or trigger
 * the report with sendPaySuccessMessage.
 */
package com.torritor.sy.sdk.core.fun.pay;

import android.util.Log;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.pay.db.DbOrderInfo;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.OrderResultMessage;
import com.torritor.sy.sdk.core.http.entity.SyOrderCheckReq;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.core.web.pay.entity.OrderInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

/**
 * 订单轮询模块
 */
public class OrderPolling {


    public static final String TAG = "sy-pay-poll";

    private final ScheduledExecutorService scheduledExecutorService;
    private final SyHandler handler;
    /**
     * Handle of the repeating poll task; startPolling reads it so that it never schedules a second
     * task while one is live.
     */
    private ScheduledFuture<?> scheduledFuture;
    private final UtilFactory utilFactory;


    /**
     * 已请求  回调渠道的订单
     */
    private final Set<String> reportOrderSet = new HashSet<>();

    public OrderPolling(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
        scheduledExecutorService = utilFactory.async().getScheduled();
        handler = utilFactory.async().newAsyncHandler("order-poll-handler");
    }


    public void startPolling() {
        // A pending or running task is kept as it is; only a missing, finished or cancelled task
        // is replaced.
        if (scheduledFuture != null && !scheduledFuture.isDone()) {
            Log.d(TAG, "startPolling: 早已启用");
            return;
        }
        Log.d(TAG, "startPolling: 启用");
        // The first check runs two seconds after start, then every sixty seconds; selectOrderInfo
        // runs on the scheduler's thread, not on the handler.
        scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(this::selectOrderInfo, 2, 60, TimeUnit.SECONDS);
    }


    /**
     * 查询本地是否有 未支付的订单
     */
    private void selectOrderInfo() {
        // The whole cycle is skipped while logged out, since queryOrder needs the current user's
        // id and access token.
        if (!utilFactory.config().isLogin()) {
            return;
        }
        // The window runs from 15 minutes before today's midnight to the end of today, so an order
        // made at 23:50 yesterday is still checked just after midnight.
        Utils.SyDate dateBefore = Utils.date().beginOfDay().offsetMinute(-15);
        Utils.SyDate dateAfter = Utils.date().endOfDay();
        Log.d(TAG, "check Order: " + dateBefore + "<==>" + dateAfter);
        // Only status-0 rows with checkCount at most 15 are picked, oldest first. Each query adds
        // one to the count before asking, so an order is queried at most 16 times: at count 15 it
        // is queried once more, becomes 16 and drops out.
        List<DbOrderInfo> unpaidOrders = LitePal.where("createTime > ? and createTime < ? and status = 0 and checkCount <= 15",
                String.valueOf(dateBefore.getTime())
                , String.valueOf(dateAfter.getTime())
        ).order("createTime")
                .find(DbOrderInfo.class);
        Log.d(TAG, "检测到本地有 " + unpaidOrders.size() + " 条订单未支付成功");
        for (DbOrderInfo orderInfo : unpaidOrders) {
            queryOrder(orderInfo);
        }
    }

    /**
     * 从服务器查询订单
     */
    private void queryOrder(final DbOrderInfo orderInfo) {
        SyUserInfo userInfo = utilFactory.config().getUserInfo();
        Integer userId = userInfo.getUserId();
        String accessToken = userInfo.getAccessToken();
        String appKey = utilFactory.base().appKey();
        // The attempt is counted before the request is sent, so failed or unanswered requests also
        // use up the limit; only the check count of the row with this id is written.
        new DbOrderInfo().setCheckCount(orderInfo.getCheckCount() + 1).update(orderInfo.getId());
        EntityCallback.execute(utilFactory.http().sy().checkOrder(
                new SyOrderCheckReq().setUserId(userId)
                        .setAccessToken(accessToken).setAppKey(appKey)
                        .setOrderSn(orderInfo.getOrderSn())),
                new EntityCallback<SyResp<OrderResultMessage>>() {
                    @Override
                    public void onResponse(SyResp<OrderResultMessage> resp) throws Exception {
                        OrderResultMessage resultMessage = resp.getContent();
                        // Only a pay status of exactly 1 counts as paid. Null content, a null
                        // status or any other value leaves the row at status 0 for the next cycle.
                        if (resultMessage != null && resultMessage.getPayStatus() != null && 1 == resultMessage.getPayStatus()) {
                            // Moves the database work off the HTTP callback and onto the handler.
                            handler.post(() -> {
                                DbOrderInfo unpaidOrder = LitePal.where("orderSn = ? and status = ?"
                                        , orderInfo.getOrderSn()
                                        , "0").findFirst(DbOrderInfo.class);
                                // The row may already have left status 0, through paySuccessOrder
                                // or an earlier response, so this returns without a second status
                                // change or report.
                                if (unpaidOrder == null) {
                                    return;
                                }
                                new DbOrderInfo().setStatus(1).update(orderInfo.getId());
                                // Posts again, so the report runs as a later handler task, after
                                // the status-1 write.
                                sendPaySuccessMessage(orderInfo.getOrderSn());
                            });
                        }
                    }
                });
    }


    public void sendPaySuccessMessage(String orderSn) {
        // Pay state 1 means the report only picks a row that is currently at status 1.
        handler.post(() -> invokePaySuccessMessage(orderSn, 1, 1));
    }


    public void paySuccessOrder(String orderSn) {
        try {
            DbOrderInfo orderInfo = LitePal.where("orderSn = ? ", orderSn).findFirst(DbOrderInfo.class);
            // If no row has this order number, the lookup yields null and the resulting exception
            // is caught below, so nothing is changed.
            orderInfo.setStatus(1).update(orderInfo.getId());
            Log.d(TAG, "paySuccessOrder: 设置 订单 " + orderSn + " 支付成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付已成功，通知 cps
     *
     * @param orderSn  订单号
     * @param payState 支付标志
     */
    private void invokePaySuccessMessage(String orderSn, int flagId, int payState) {
        // When the CPS plugin is not live, the row stays at status 1 and nothing is reported.
        if (!Cps.isLive()) {
            return;
        }
        DbOrderInfo orderInfo = LitePal.where("orderSn = ? and status = ?"
                , orderSn
                , String.valueOf(payState))
                .findFirst(DbOrderInfo.class);
        if (orderInfo == null) {
            return;
        }
        // Status 2 is written before the duplicate check, so a row that gets this far never
        // matches this query again.
        new DbOrderInfo().setStatus(2).update(orderInfo.getId());

        // The in-memory set starts empty for each instance and blocks a second report of the same
        // order number within that instance.
        if (reportOrderSet.contains(orderSn)) {
            return;
        }

        reportOrderSet.add(orderSn);
        Cps.singleInstance().paySuccess(new CpsPaySuccessInfo(orderInfo));
    }

    public void createOrder(OrderInfo info) {
        DbOrderInfo orderInfo = new DbOrderInfo();
        OrderInfo.OrderInfoBean orderInfoBean = info.getOrderInfo();
        // New orders start at status 0 with the current time as createTime, which places them in
        // the next poll window.
        orderInfo.setStatus(0)
                .setUserId(info.getUid())
                .setOrderSn(orderInfoBean.getYwOrderSn())
                .setCreateTime(Utils.date())
                .setPayType(info.getPayType())
                .setProduct(orderInfoBean.getProduct())
                .setExchangeRate(orderInfoBean.getExchangeRate())
                .setAppRoleName(orderInfoBean.getAppRoleName())
                .setAppRoleId(orderInfoBean.getAppRoleId())
                .setTotalFee(orderInfoBean.getTotalFee())
                .setProductId(orderInfoBean.getProductId())
                .setServerId(orderInfoBean.getServerId())
                .setBody(orderInfoBean.getBody())
                .setNotifyUrl(orderInfoBean.getNotifyUrl());

        Log.d(TAG, "createOrder: 保存" + orderInfo.save());
    }

    public void checkOrder() {
        // Runs one cycle on the handler right away, independent of the fixed-rate schedule.
        handler.post(this::selectOrderInfo);
    }
}
