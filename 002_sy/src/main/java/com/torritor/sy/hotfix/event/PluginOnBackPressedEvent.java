/*
 * Forwards a back key press to the SDK with the activity the event holds weakly.
 */
package com.torritor.sy.hotfix.event;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.sdk.WxSDK;

import java.lang.ref.WeakReference;

// 返回键监听
public class PluginOnBackPressedEvent extends ObservableEvent {

    public void run() {
        WeakReference<Activity> wr = getActivityWeakReference();
        Log.d("sy-sdk-hotfix", "PluginOnBackPressedEvent " + wr);
        // No call happens if the reference is null or its activity was collected.
        if (null != wr) {
            Activity activity = wr.get();
            if (null != activity) {
                WxSDK.getInstance().onBackPressed(activity);
            }
        }
    }

}
