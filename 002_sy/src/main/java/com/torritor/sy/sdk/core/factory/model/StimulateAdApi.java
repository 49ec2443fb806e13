/*
 * Rewarded-ad contract for a model: implementations preload and show ads for a RequestParams, and
 * the two-argument show forwards to the three-argument one.
 */
package com.torritor.sy.sdk.core.factory.model;

import android.app.Activity;

import com.torritor.sy.sdk.core.factory.ModelFactory;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayFinishListener;
import com.plugin.sy.base.core.model.RequestParams;

/**
 * 游戏中激励广告资源接口
 */
public interface StimulateAdApi extends ModelFactory {


    /**
     * 显示游戏中广告，不关心广告播放完成结果
     */
    default void showStimulateAd(
            Activity activity,
            RequestParams params
    ) {
        // An empty lambda is passed rather than null, so implementations of the three-argument
        // form receive a listener object from this path too.
        showStimulateAd(
                activity,
                params,
                () -> {
                }
        );
    }


    /**
     * 显示游戏中广告
     */
    void showStimulateAd(
            Activity activity,
            RequestParams params,
            OnInnerAdPlayFinishListener onInnerAdPlayFinishListener
    );


    /**
     * 预加载激励广告
     */
    void preloadStimulateAd(
            Activity activity,
            RequestParams params
    );
}
