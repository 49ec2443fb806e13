/*
 * Asks the SDK to exit the app through the activity that the event holds weakly.
 */
package com.torritor.sy.hotfix.event;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.sdk.WxSDK;

import java.lang.ref.WeakReference;

// 退出App
public class PluginExitAppEvent extends ObservableEvent {

    @Override
    public void run() {
        WeakReference<Activity> wr = getActivityWeakReference();
        Log.d("sy-sdk-hotfix", "PluginExitAppEvent " + wr);
        // Does nothing when no reference was set or the activity has already been collected.
        if (null != wr) {
            Activity activity = wr.get();
            if (null != activity) {
                WxSDK.getInstance().exitApp(activity);
            }
        }
    }
}
