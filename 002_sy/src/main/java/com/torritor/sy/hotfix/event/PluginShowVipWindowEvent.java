/*
 * Shows the SDK's VIP window on the activity the event holds through a weak reference.
 */
package com.torritor.sy.hotfix.event;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.sdk.WxSDK;

import java.lang.ref.WeakReference;

public class PluginShowVipWindowEvent extends ObservableEvent {

    @Override
    public void run() {
        WeakReference<Activity> wr = getActivityWeakReference();
        Log.d("sy-sdk-hotfix", "PluginShowVipWindowEvent " + wr);
        // Skips the window when the reference was never set or its activity has been collected.
        if (null != wr) {
            Activity activity = wr.get();
            if (null != activity) {
                WxSDK.getInstance().showVIPWindows(activity);
            }
        }
    }

}
