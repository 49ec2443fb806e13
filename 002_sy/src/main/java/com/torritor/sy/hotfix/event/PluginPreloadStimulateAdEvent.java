/*
 * Preloads a stimulate ad through the SDK for the weakly held activity, using request parameters
 * parsed from the event data.
 */
package com.torritor.sy.hotfix.event;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.torritor.sy.sdk.WxSDK;
import com.plugin.sy.base.core.model.RequestParams;

import java.lang.ref.WeakReference;

public class PluginPreloadStimulateAdEvent extends ObservableEvent {

    @Override
    public void run() {
        WeakReference<Activity> wr = getActivityWeakReference();
        Log.d("sy-sdk-hotfix", "PluginPreloadStimulateAdEvent " + wr);
        // The data is read first but parsed only once a live activity is found, so it is ignored
        // when the activity is missing.
        String jsonData = getData();
        if (null != wr) {
            Activity activity = wr.get();
            if (null != activity) {
                RequestParams requestParams = null;
                // A parse or preload failure is printed and dropped.
                try {
                    requestParams = GsonUtil.parseJsonToBean(jsonData, RequestParams.class);
                    WxSDK.getInstance().preloadStimulateAd(activity, requestParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
