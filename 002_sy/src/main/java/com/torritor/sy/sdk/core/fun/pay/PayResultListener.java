/*
 * Callback interface that receives a payment's result and an accompanying message.
 */
package com.torritor.sy.sdk.core.fun.pay;

import com.plugin.sy.base.core.fun.pay.PayResult;

public interface PayResultListener {

    void payResult(PayResult result, String msg);


}
