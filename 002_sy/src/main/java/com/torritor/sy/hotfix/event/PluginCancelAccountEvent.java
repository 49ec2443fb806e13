/*
 * Turns the event's JSON data into a RoleMessage and hands it to the plugin launcher's account
 * cancellation. Any failure in parsing or in that call is printed and swallowed, so nothing
 * reaches the caller.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.plugin.sy.base.core.model.RoleMessage;

/*
 * 注销账号
 */
public class PluginCancelAccountEvent extends ObservableEvent {
    public void run() {
        Log.d("sy-sdk-hotfix", "PluginCancelAccountEvent ");
        String jsonData = getData();
        try {
            RoleMessage message = GsonUtil.parseJsonToBean(jsonData, RoleMessage.class);
            PluginLauncher.getInstance().cancelAccount(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
