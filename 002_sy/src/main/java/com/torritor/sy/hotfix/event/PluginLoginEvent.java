/*
 * Opens the SDK login on the activity that the event holds weakly.
 */
package com.torritor.sy.hotfix.event;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.sdk.WxSDK;

import java.lang.ref.WeakReference;

// 显示登录
public class PluginLoginEvent extends ObservableEvent {

    public void run() {
        WeakReference<Activity> wr = getActivityWeakReference();
        Log.d("sy-sdk-hotfix", "PluginLoginEvent " + wr);
        // Login is skipped silently if no reference was set or the activity is gone.
        if (null != wr) {
            Activity activity = wr.get();
            if (null != activity) {
                WxSDK.getInstance().login(activity);
            }
        }
    }
}
