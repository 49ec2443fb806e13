/*
 * Lets a caller check whether preloaded content is ready before calling show.
 */
package com.torritor.fx.sdk.core.listener;

/**
 * isPreloadSuccess 表示是否已预加载完成；show 展示预加载的内容
 */
public interface PreloadCallback {

    boolean isPreloadSuccess();

    void show();
}
