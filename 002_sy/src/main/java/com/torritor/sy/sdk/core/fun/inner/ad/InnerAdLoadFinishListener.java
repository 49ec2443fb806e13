/*
 * Called once an ad plugin finishes loading, with the order number for that ad.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

/**
 * 广告插件加载结果回调，orderSn 为该广告对应的订单
 */
public interface InnerAdLoadFinishListener {

    void loadFinish(String orderSn);
}
