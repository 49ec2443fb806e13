/*
 * Extends the finish callback with the full ad lifecycle: reload, typed failures with code and
 * message, show, close, skip, bar click and reward delivery.
 */
package com.plugin.sy.base.core.fun.ad;

import com.plugin.sy.base.core.fun.PreloadCallback;

public interface OnInnerAdPlayMoreListener extends OnInnerAdPlayFinishListener {

    void reload(PreloadCallback preloadCallback);

    /**
     * This is its own enum type, separate from the reload listener's Error despite identical
     * constants, so the two are not interchangeable.
     */
    enum Error {
        NOT_LOGIN, NOT_NETWORK, AD_NOT_READY, INNER_AD_ERROR
    }

    void onFailure(Error error, int errorCode, String message);

    /**
     * 视频播放完成，激励广告返回信息（播放结束）,有些视频广告播放完成没有调用到，在关闭的时候需要在这里调用
     */
    void onVideoComplete();

    /**
     * 广告发生播放错误
     */
    void onVideoError();

    /**
     * 广告关闭回调
     *
     * @param complete
     */
    void onAdClose(boolean complete);

    /**
     * 广告展示回调，用于打点
     */
    void onAdShow();

    /**
     * 下载bar被点击时回调
     */
    void onAdVideoBarClick();


    /**
     * 视频广告播放到一半关闭时回调
     */
    void onSkippedVideo();
    //是否发过道具
    void onRewardArrived(boolean arrived);

}
