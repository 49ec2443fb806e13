/*
 * Base ad listener with one no-argument playFinish; both reload listeners extend it.
 */
package com.torritor.fx.sdk.core.listener;

/**
 * 激励广告播放结束
 */
public interface OnInnerAdPlayFinishListener {
    void playFinish();
}
