/*
 * Hides the SDK's floating popup; it needs neither event data nor an activity.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.sdk.WxSDK;

public class PluginFloatPopupDismissEvent extends ObservableEvent {

    public void run() {
        Log.d("sy-sdk-hotfix", "PluginFloatPopupDismissEvent ");
        WxSDK.getInstance().floatPopupDismiss();
    }
}
