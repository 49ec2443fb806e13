/*
 * Reads the event data as an untyped HashMap of key-value pairs and passes it to the SDK's game
 * behavior report.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.torritor.sy.sdk.WxSDK;

import java.util.HashMap;

// 游戏行为上报
public class PluginGameBehaviorReportEvent extends ObservableEvent {

    public void run() {
        Log.d("sy-sdk-hotfix", "PluginGameBehaviorReportEvent ");
        // Any failure while parsing or reporting is logged and printed but not rethrown.
        try {
            HashMap hashMap = GsonUtil.parseJsonToBean(getData(), HashMap.class);
            WxSDK.getInstance().reportGameBehaviorEvent(hashMap);
        } catch (Exception e) {
            Log.d("sy-sdk-hotfix", "PluginGameBehaviorReportEvent error"+e.getMessage());
            e.printStackTrace();
        }
    }

}
