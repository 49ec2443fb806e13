/*
 * Asks the plugin launcher for the device ID; run returns nothing, so whatever the launcher
 * produces is handled there.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;

// 获取设备ID
public class PluginGetDeviceIdEvent extends ObservableEvent {

    public void run() {
        Log.d("sy-sdk-hotfix", "PluginGetDeviceIdEvent ");
        PluginLauncher.getInstance().getDeviceId();
    }

}
