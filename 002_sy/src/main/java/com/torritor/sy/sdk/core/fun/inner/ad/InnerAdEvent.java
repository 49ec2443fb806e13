/*
 * Inner-ad callback that shows a debug view on the given activity.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

import android.app.Activity;

import com.torritor.sy.sdk.core.fun.SyEventCallback;

/**
 * 内置广告事件
 */
public interface InnerAdEvent extends SyEventCallback {

    void innerAdShowDebugView(Activity activity);
}
