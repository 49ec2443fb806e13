/*
 * Forwards the activity's creation to the SDK, using the weakly held activity.
 */
package com.torritor.sy.hotfix.event;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.sdk.WxSDK;

import java.lang.ref.WeakReference;

// 当Activity的onCreate生命周期中调用
public class PluginOnCreateEvent extends ObservableEvent {

    @Override
    public void run() {
        WeakReference<Activity> wr = getActivityWeakReference();
        Log.d("sy-sdk-hotfix", "PluginOnCreateEvent " + wr);
        if (null != wr) {
            Activity activity = wr.get();
            if (null != activity) {
                // A new empty Bundle is passed, so the SDK does not see the activity's saved
                // instance state.
                WxSDK.getInstance().onCreate(activity, new Bundle());
            }
        }
    }


}
