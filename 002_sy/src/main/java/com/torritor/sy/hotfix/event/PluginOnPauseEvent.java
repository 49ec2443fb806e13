/*
 * Tells the SDK that the weakly held activity is pausing.
 */
package com.torritor.sy.hotfix.event;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.sdk.WxSDK;

import java.lang.ref.WeakReference;

// 当Activity的onPause生命周期中调用
public class PluginOnPauseEvent extends ObservableEvent {


    public void run() {
        WeakReference<Activity> wr = getActivityWeakReference();
        Log.d("sy-sdk-hotfix", "PluginOnPauseEvent " + wr);
        // Both null checks are needed: the reference may never have been set, and its activity may
        // have been collected.
        if (null != wr) {
            Activity activity = wr.get();
            if (null != activity) {
                WxSDK.getInstance().onPause(activity);
            }
        }
    }

}
