/*
 * Builds the pay page URL from the pay arguments, loads it with pay-specific clients, and receives
 * order creation and the final result through bridge handlers. Success, failure or cancel is
 * passed to PayActivity.payResult, and then the page closes. While the fragment exists, an SSE
 * coordinator target forwards pushed payment success to the page's checkOrderState, and resume and
 * pause are reported to the coordinator.
 */
package com.torritor.sy.sdk.core.web.pay;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.plugin.sy.base.core.fun.pay.PayResult;
import com.plugin.sy.base.core.model.PayInfo;
import com.torritor.lib.jsbridge.SyHandler;
import com.torritor.lib.jsbridge.register.DataBody;
import com.torritor.lib.jsbridge.register.ToJson;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.http.sse.SSEPaySuccessCoordinator;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.pay.entity.OrderInfo;

import java.util.Map;

/**
 * 支付页面：支付参数随链接传给页面，页面下单、支付成功、失败或取消时回调这里
 */
public class PayFragment extends WebFragment {

    /**
     * 页面实现的查单函数
     */
    public interface PayCallApi {
        /**
         * @param payload 推送的支付成功消息(JSON)
         */
        void checkOrderState(String payload);

        void checkOrderState();
    }

    private PayCallApi payCallApi;
    /**
     * 推送的支付成功交给页面查单
     */
    private final SSEPaySuccessCoordinator.PaymentTarget ssePayTarget = new SSEPaySuccessCoordinator.PaymentTarget() {
        @Override
        public String name() {
            // The identity hash makes the name differ between fragment instances.
            return "PayFragment@" + System.identityHashCode(PayFragment.this);
        }

        @Override
        public void checkOrderState(String payload) {
            // Uses the proxy set in loadBefore, which is assigned before the target is registered.
            payCallApi.checkOrderState(payload);
        }
    };

    @Override
    protected String webUrl() {
        // Reads the PayInfo that PayActivity put into the arguments.
        PayInfo payInfo = ActUtil.getSerializable(PayInfo.class, getArguments());
        return payUrl(SyGlobalUtils.syUtil().config().webUrl().get(URLType.PAY),
                SyGlobalUtils.syUtil().appKey(), payInfo);
    }

    /**
     * 支付页地址：在页面地址后追加 appkey 和支付参数（参数名同 PayInfo 的 JSON 名，空值不带）
     */
    static String payUrl(String payPageUrl, String appKey, PayInfo payInfo) {
        Uri.Builder builder = Uri.parse(payPageUrl).buildUpon().appendQueryParameter("appkey", appKey);
        JsonObject params = new Gson().toJsonTree(payInfo).getAsJsonObject();
        // Gson leaves out null fields by default, so empty values add no parameter; each value is
        // turned into a string and encoded by Uri.Builder. Example: a PayInfo with one field
        // serialized as x = 5 yields P?appkey=K&x=5 for page P and key K.
        for (Map.Entry<String, JsonElement> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue().getAsString());
        }
        return builder.build().toString();
    }

    @Override
    protected void loadBefore(SDKWebView sdkWebView, CallApi callApi) {
        sdkWebView.setWebViewClient(new SyPayWebViewClient(sdkWebView, callApi));
        sdkWebView.setWebChromeClient(new SyPayWebChromeClient(sdkWebView));
        // The proxy must exist before the registration below, because a pushed message may call
        // it.
        payCallApi = sdkWebView.create(PayCallApi.class);
        SSEPaySuccessCoordinator.getInstance().registerTarget(ssePayTarget);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The coordinator hears resume after the fragment itself has resumed, and pause before it
        // pauses.
        SSEPaySuccessCoordinator.getInstance().onTargetResumed(ssePayTarget);
    }

    @Override
    public void onPause() {
        SSEPaySuccessCoordinator.getInstance().onTargetPaused(ssePayTarget);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters so the coordinator no longer holds this fragment's target.
        SSEPaySuccessCoordinator.getInstance().unregisterTarget(ssePayTarget);
        super.onDestroy();
    }

    /**
     * 页面创建订单后记录订单，用于之后的查单和上报
     */
    @SyHandler("createOrder")
    public void createOrder(@ToJson OrderInfo orderInfo) {
        SyGlobalUtils.event().createOrder(orderInfo);
    }

    /**
     * 支付成功：标记订单已支付并上报，然后通知游戏并关闭页面
     */
    @SyHandler("paySuccess")
    public void paySuccess(@DataBody String orderSn) {
        // The order is marked paid and the finish report sent before the game is notified and the
        // page closes.
        SyGlobalUtils.event().paySuccessOrder(orderSn);
        SyGlobalUtils.event().sendOrderPayFinishUploadReport(orderSn);
        payFinish(PayResult.SUCCESS);
    }

    @SyHandler("payFailure")
    public void payFailure(@DataBody String msg) {
        payFinish(PayResult.FAILURE);
    }

    @SyHandler("payCancel")
    public void payCancel() {
        payFinish(PayResult.CANCEL);
    }

    private void payFinish(PayResult result) {
        // The result goes out before finish, so PayActivity's later onDestroy CANCEL finds no
        // listener.
        PayActivity.payResult(result);
        finish();
    }
}
