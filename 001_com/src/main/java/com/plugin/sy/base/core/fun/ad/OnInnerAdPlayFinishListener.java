/*
 * Single callback fired when an inner ad finishes playing.
 */
package com.plugin.sy.base.core.fun.ad;

/**
 * Description：播放广告
 */
public interface OnInnerAdPlayFinishListener {
    void playFinish();
}
