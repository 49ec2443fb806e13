/*
 * Handles the "sy-plugin-switchAccount" event by calling WxSDK's switchAccount with the activity
 * that the event holds weakly.
 */
package com.torritor.sy.hotfix.event;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.sdk.WxSDK;

import java.lang.ref.WeakReference;

public class PluginSwitchAccountEvent extends ObservableEvent {

    @Override
    public void run() {
        WeakReference<Activity> activityWeakReference = getActivityWeakReference();
        Log.d("sy-sdk-hotfix", "PluginSwitchAccountEvent " + activityWeakReference);
        // Both checks are needed. ObservableUtils passes no reference when it holds none, and a
        // weak reference can be cleared once the activity is collected. In either case no switch
        // happens.
        if (activityWeakReference != null){
            Activity activity = activityWeakReference.get();
            if (activity != null){
                WxSDK.getInstance().switchAccount(activity);
            }
        }
    }
}
