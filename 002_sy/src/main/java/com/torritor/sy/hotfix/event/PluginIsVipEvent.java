/*
 * Asks the plugin launcher whether the user is VIP; any answer is handled by the launcher, not
 * returned here.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;

// 获取是否VIP
public class PluginIsVipEvent extends ObservableEvent {

    public void run() {
        Log.d("sy-sdk-hotfix", "PluginIsVipEvent ");
        PluginLauncher.getInstance().isVip();
    }

}
