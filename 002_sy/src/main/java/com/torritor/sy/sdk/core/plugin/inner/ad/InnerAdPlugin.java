package com.torritor.sy.sdk.core.plugin.inner.ad;

import android.app.Activity;
import android.app.Application;

import com.torritor.sy.sdk.core.fun.inner.ad.InnerAdLoadFinishListener;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayFinishListener;
import com.plugin.sy.base.core.model.RequestParams;

/**
 * Contract for the inner ad plugin that InnerAD loads by reflection.
 */
public interface InnerAdPlugin {

    /**
     * Two init overloads, taking an Application or an Activity. isInit reports whether
     * initialization has happened.
     */
    void init(Application app);
    void init(Activity activity);
    boolean isInit();
    Integer sdkTypeId();
    /**
     * The listener receives ad load results. Register it before preloading so no result is missed.
     */
    void registerAdLoadResultListener(InnerAdLoadFinishListener listener);
    void showDebugView(Activity activity);

    /**
     * 预加载激励广告
     *
     * @param activity      上下文
     * @param params        广告参数
     * @param rewardAdParam 打点参数
     */
    void preload(Activity activity, RequestParams params, String rewardAdParam);

    /**
     * 播放激励视屏
     *
     * @param activity      上下文
     * @param params        广告参数
     * @param rewardAdParam 打点参数
     * @param listener      激励广告播放结果监听
     */
    void loadRewardAdVideo(Activity activity, RequestParams params, String rewardAdParam, OnInnerAdPlayFinishListener listener);
}
