/*
 * Payment contract for a model: pay takes an activity, the PayInfo to charge and a
 * PayResultListener for the outcome.
 */
package com.torritor.sy.sdk.core.factory.model;

import android.app.Activity;

import com.torritor.sy.sdk.core.factory.ModelFactory;
import com.torritor.sy.sdk.core.fun.pay.PayResultListener;
import com.plugin.sy.base.core.model.PayInfo;

public interface Pay extends ModelFactory {


    void pay(Activity activity, PayInfo payInfo, PayResultListener payResultListener);
}
