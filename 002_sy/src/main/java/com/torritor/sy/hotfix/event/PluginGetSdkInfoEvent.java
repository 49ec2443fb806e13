/*
 * Requests the SDK information from the plugin launcher, taking no event data.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;

/**
 * 获取SDK信息
 */
public class PluginGetSdkInfoEvent extends ObservableEvent {

    @Override
    public void run() {
        Log.d("sy-sdk-hotfix", "PluginGetSdkInfoEvent ");
        // A failure in the launcher call is printed and not passed on.
        try {
         PluginLauncher.getInstance().getSdkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
