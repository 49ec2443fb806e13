/*
 * Receives the activity, params and server-issued orderSn once loadInnerAd's request returns
 * status 1.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

import android.app.Activity;

import com.plugin.sy.base.core.model.RequestParams;

/**
 * 广告请求校验通过回调
 */
public interface LoadAdBeforeCheckCallback {
    void checkResult(Activity activity, RequestParams params, String orderSn);

}
