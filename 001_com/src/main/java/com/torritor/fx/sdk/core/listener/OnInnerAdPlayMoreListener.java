/*
 * The fullest rewarded-ad listener: it adds reload through a PreloadCallback, a failure call with
 * kind, numeric code and message, and one callback for each ad event.
 */
package com.torritor.fx.sdk.core.listener;

public interface OnInnerAdPlayMoreListener extends OnInnerAdPlayFinishListener {

    void reload(PreloadCallback preloadCallback);

    /**
     * A separate enum from OnInnerAdPlayOnReloadListener.Error, although it has the same
     * constants; a value of one cannot be passed as the other.
     */
    enum Error {
        NOT_LOGIN, NOT_NETWORK, AD_NOT_READY, INNER_AD_ERROR
    }

    void onFailure(Error error, int errorCode, String message);

    /**
     * 视频播放完成
     */
    void onVideoComplete();

    /**
     * 广告发生播放错误
     */
    void onVideoError();

    /**
     * 广告关闭回调
     */
    void onAdClose(boolean complete);

    /**
     * 广告展示回调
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
