/*
 * Payment outcome plus a message; WXinSDK.pay sends non-SUCCESS results to onFailure.
 */
package com.torritor.fx.sdk.core.listener;

import com.torritor.fx.sdk.core.entity.FxPayResult;

/**
 * 支付结果
 */
public interface PayResultListener {
    void finish(FxPayResult result, String msg);
}
