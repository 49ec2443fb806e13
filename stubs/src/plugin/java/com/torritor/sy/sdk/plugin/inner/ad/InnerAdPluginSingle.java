// Stand-in for the rewarded-ad plugin (Pangolin ad SDK adapter) that InnerAD looks up by this name.
package com.torritor.sy.sdk.plugin.inner.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torritor.sy.sdk.core.fun.inner.ad.InnerAdLoadFinishListener;
import com.torritor.sy.sdk.core.plugin.inner.ad.InnerAdPlugin;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayFinishListener;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayMoreListener;
import com.plugin.sy.base.core.model.RequestParams;

/**
 * Plain stand-in: no ad network. A played ad completes at once on the main thread: it reports the
 * load result for the order, then tells the listener the video finished and the reward arrived.
 */
public class InnerAdPluginSingle implements InnerAdPlugin {
    private static final String TAG = "sy-inner-ad-stub";
    private static final InnerAdPluginSingle INSTANCE = new InnerAdPluginSingle();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean init;
    private InnerAdLoadFinishListener loadFinishListener;

    public static InnerAdPluginSingle getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Application app) {
        init = true;
    }

    @Override
    public void init(Activity activity) {
        init = true;
    }

    @Override
    public boolean isInit() {
        return init;
    }

    @Override
    public Integer sdkTypeId() {
        return 1;
    }

    @Override
    public void registerAdLoadResultListener(InnerAdLoadFinishListener listener) {
        this.loadFinishListener = listener;
    }

    @Override
    public void showDebugView(Activity activity) {
        Log.d(TAG, "showDebugView");
    }

    @Override
    public void preload(Activity activity, RequestParams params, String rewardAdParam) {
        Log.d(TAG, "preload: " + rewardAdParam);
    }

    @Override
    public void loadRewardAdVideo(Activity activity, RequestParams params, String rewardAdParam, OnInnerAdPlayFinishListener listener) {
        handler.post(() -> {
            if (loadFinishListener != null) {
                loadFinishListener.loadFinish(rewardAdParam);
            }
            if (listener instanceof OnInnerAdPlayMoreListener) {
                OnInnerAdPlayMoreListener more = (OnInnerAdPlayMoreListener) listener;
                more.onAdShow();
                more.onVideoComplete();
                more.onRewardArrived(true);
                more.onAdClose(true);
            }
            listener.playFinish();
        });
    }
}
