/*
 * Parses the event data as an OpenLinkEventBean and has the plugin launcher open the link it
 * describes.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.plugin.sy.base.model.OpenLinkEventBean;

// 打开链接
public class PluginOpenLinkEvent extends ObservableEvent {

    public void run() {
        Log.d("sy-sdk-hotfix", "PluginOpenLinkEvent");
        // Parsing and opening share one try block; a failure logs its message, prints the trace
        // and ends run.
        try {
            OpenLinkEventBean openLinkEventBean = GsonUtil.parseJsonToBean(getData(), OpenLinkEventBean.class);
            PluginLauncher.getInstance().openLink(openLinkEventBean);
        } catch (Exception e) {
            Log.d("sy-sdk-hotfix", "PluginOpenLinkEvent error "+e.getMessage());
            e.printStackTrace();
        }
    }

}
