package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.plugin.sy.base.core.model.RequestParams;

// 显示激励广告
public class PluginShowStimulateAdEvent extends ObservableEvent {

    /**
     * Set once in the constructor; the launcher gets its negation on every run.
     */
    private boolean isReload;

    public PluginShowStimulateAdEvent(boolean isReload){
        this.isReload = isReload;
    }

    @Override
    public void run() {
        Log.d("sy-sdk-hotfix", "PluginShowStimulateAdEvent ");
        String jsonData = getData();
        try {
            // Parse or launcher errors are printed and swallowed; unlike preload, this path uses
            // no Activity reference.
            RequestParams requestParams = GsonUtil.parseJsonToBean(jsonData, RequestParams.class);
            // The launcher's flag means the plain (non-reload) path.
            PluginLauncher.getInstance().showStimulateAd(requestParams, !isReload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
