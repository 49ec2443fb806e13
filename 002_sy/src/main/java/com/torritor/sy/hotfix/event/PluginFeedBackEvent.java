/*
 * Parses the event data as a SyFeedBackBean and submits it as feedback through the plugin
 * launcher.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.plugin.sy.base.core.fun.extra.SyFeedBackBean;

// 提交反馈
public class PluginFeedBackEvent extends ObservableEvent {

    public void run() {
        Log.d("sy-sdk-hotfix", "PluginMenuShowEvent ");
        // A parse or submit failure is logged with its message and printed, then dropped, so
        // nothing reaches the caller.
        try {
            SyFeedBackBean syFeedBackBean = GsonUtil.parseJsonToBean(getData(), SyFeedBackBean.class);
            PluginLauncher.getInstance().submitFeedback(syFeedBackBean);
        } catch (Exception e) {
            Log.d("sy-sdk-hotfix", "PluginMenuShowEvent error"+e.getMessage());
            e.printStackTrace();
        }
    }

}
