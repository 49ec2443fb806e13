/*
 * Contract for showing a splash over the given activity and telling SplashFinish when it ends.
 */
package com.torritor.sy.sdk.core.fun.splash;

import android.app.Activity;

import com.torritor.sy.sdk.core.fun.SyEventCallback;

/**
 * 闪屏事件
 */
public interface SplashEvent extends SyEventCallback {

    void showSplash(Activity activity, SplashFinish splashFinish);
}
