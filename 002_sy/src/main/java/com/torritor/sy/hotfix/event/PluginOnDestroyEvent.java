/*
 * Forwards the destroy lifecycle step to the SDK for the activity held through a weak reference.
 */
package com.torritor.sy.hotfix.event;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.sdk.WxSDK;

import java.lang.ref.WeakReference;

// 当Activity的onDestroy生命周期中调用
public class PluginOnDestroyEvent extends ObservableEvent {


    public void run() {
        WeakReference<Activity> wr = getActivityWeakReference();
        Log.d("sy-sdk-hotfix", "PluginOnDestroyEvent " + wr);
        // If the reference is missing or already cleared, the SDK is not told of the destroy.
        if (null != wr) {
            Activity activity = wr.get();
            if (null != activity) {
                WxSDK.getInstance().onDestroy(activity);
            }
        }
    }

}
