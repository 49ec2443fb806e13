/*
 * Parses the event data as PayInfo and starts payment through the plugin launcher.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.plugin.sy.base.core.model.PayInfo;

// 支付
public class PluginPayEvent extends ObservableEvent {

    public void run() {
        Log.d("sy-sdk-hotfix", "PluginPayEvent ");
        // If parsing fails, pay is not called; that error, or one thrown by pay, is logged and
        // printed but not rethrown.
        try {
            PayInfo payInfo = GsonUtil.parseJsonToBean(getData(), PayInfo.class);
            PluginLauncher.getInstance().pay(payInfo);
        } catch (Exception e) {
            Log.d("sy-sdk-hotfix", "PluginPayEvent error"+e.getMessage());
            e.printStackTrace();
        }
    }

}
