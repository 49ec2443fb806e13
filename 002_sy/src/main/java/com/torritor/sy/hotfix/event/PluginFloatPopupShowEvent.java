/*
 * Shows the SDK's floating popup on the activity the event holds through a weak reference.
 */
package com.torritor.sy.hotfix.event;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.sdk.WxSDK;

import java.lang.ref.WeakReference;

public class PluginFloatPopupShowEvent extends ObservableEvent {

    @Override
    public void run() {
        WeakReference<Activity> wr = getActivityWeakReference();
        Log.d("sy-sdk-hotfix", "PluginFloatPopupShowEvent " + wr);
        // Skips the call when no reference was given or the activity has been garbage collected.
        if (null != wr) {
            Activity activity = wr.get();
            if (null != activity) {
                WxSDK.getInstance().floatPopupShow(activity);
            }
        }
    }

}
