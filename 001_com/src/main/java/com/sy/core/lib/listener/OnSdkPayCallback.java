/*
 * Payment callback delivering a PayResult together with its order id string.
 */
package com.sy.core.lib.listener;

import com.plugin.sy.base.core.fun.pay.PayResult;

public interface OnSdkPayCallback {
    void payResult(PayResult payResult, String orderId);
}
