/*
 * Implements the SDK pay module. pay checks login and the pay parameters, attaches the user's
 * access token and opens the payment screen. The order methods forward to an OrderPolling that
 * exists only if the CPS plugin was live when constructorInit ran. Lifecycle-annotated methods
 * start polling on create and run an extra order check on resume. After marking an order paid,
 * paySuccessOrder also decides whether to show the activity behind showCorpWechat, and rechecks
 * the pay-triggered activity config.
 */
package com.torritor.sy.sdk.core.fun.pay;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.torritor.android.lib.util.verify.Verify;
import com.torritor.android.lib.util.verify.VerifyException;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.SDKConfigType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.Pay;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.web.pay.PayActivity;
import com.torritor.sy.sdk.core.web.pay.entity.OrderInfo;
import com.plugin.sy.base.core.model.PayInfo;

public class PayImpl implements Pay, PayEventCallback, UtilModule {

    public static final String TAG = "sy-pay";


    private OrderPolling orderPolling;
    private final UtilFactory utilFactory;

    public PayImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void constructorInit() {
        // This is decided once, here: with CPS not live, orderPolling stays null and every order
        // method below does nothing.
        if (Cps.isLive()) {
            this.orderPolling = new OrderPolling(utilFactory);
        } else {
            this.orderPolling = null;
        }
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayResultListener payResultListener) {
        if (!utilFactory.config().isLogin()) {
            Toast.makeText(activity, "尚未登录，请在登录后发起支付", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // On a verification failure the error is logged and a toast is shown; no payment
            // screen opens and the listener is not called.
            Verify.verify(payInfo);
        } catch (VerifyException e) {
            Log.e(TAG, "pay: " + e.getErrorMsg(), e);
            Toast.makeText(activity, "支付参数异常，请查看日志", Toast.LENGTH_SHORT).show();
            return;
        }

        // The token is taken from the current login just before hand-off and replaces any token
        // already in payInfo.
        payInfo.setAccessToken(utilFactory.config().getUserInfo().getAccessToken());

        PayActivity.pay(activity, payInfo, payResultListener);
    }


    /**
     * 启动订单轮询
     */
    @Override
    @SyLifecycle(SyLifeType.onCreate)
    public void payStartPolling() {
        if (orderPolling != null) {
            orderPolling.startPolling();
        }
    }

    @SyLifecycle(SyLifeType.onResume)
    public void checkOrder(Activity activity) {
        if (orderPolling != null) {
            orderPolling.checkOrder();
        }
    }

    @Override
    public void createOrder(OrderInfo info) {
        if (orderPolling != null) {
            orderPolling.createOrder(info);
        }
    }

    /**
     * 上报订单支付成功
     *
     * @param orderSn 订单号
     */
    @Override
    public void sendOrderPayFinishUploadReport(String orderSn) {
        if (orderPolling != null) {
            orderPolling.sendPaySuccessMessage(orderSn);
        }
    }

    @Override
    public void paySuccessOrder(String orderSn) {
        if (orderPolling != null) {
            orderPolling.paySuccessOrder(orderSn);
        }
        // This is a two-step check. The first condition is tested locally; then the user's charge
        // total is fetched and passed to the second condition. Only a positive total that passes
        // it sets the pay-success rule and shows the activity on the UI thread.
        if (SyGlobalUtils.config().sdkConfig().checkPaySuccessCorpWechatFirst()) {
            // 查询该用户充值总额，判断是否需要展示企微活动
            SyGlobalUtils.config().sdkConfig().getUserChargeSumMoney(String.valueOf(utilFactory.config().getUserId()), money -> {
                if (money > 0 && SyGlobalUtils.config().sdkConfig().checkPaySuccessCorpWechatSecond(money)) {

                    SyGlobalUtils.config().sdkConfig().setCurrentShowActivityRule(SDKConfigType.PAY_SUCCESS);
                    SyGlobalUtils.syUtil().uiThread(() -> SyGlobalUtils.event().showCorpWechat());
                }
            });
        }
        // Runs on every call, whether or not an order row was found or the activity was shown.
        SyGlobalUtils.event().checkPayActiveConfig(SyGlobalUtils.event().getRoleMessage());
    }

    @Override
    public void checkYesterdayOrder() {
    }


}
