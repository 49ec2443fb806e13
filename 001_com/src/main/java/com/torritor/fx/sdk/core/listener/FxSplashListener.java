/*
 * No-argument callback that signals the splash screen has finished.
 */
package com.torritor.fx.sdk.core.listener;

/**
 * 闪屏结束
 */
public interface FxSplashListener {
    void finish();
}
