/*
 * Parses the event data as a DataReportEventBean and forwards it to the plugin launcher's data
 * report.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.plugin.sy.base.model.DataReportEventBean;

/**
 * 数据上报
 */
public class PluginDataReportEvent extends ObservableEvent {

    @Override
    public void run() {
        Log.d("sy-sdk-hotfix", "PluginDataReportEvent");
        // Parsing and forwarding share one try block, so a bad payload skips the report; the error
        // message is logged before the stack trace is printed.
        try {
            DataReportEventBean eventBean = GsonUtil.parseJsonToBean(getData(), DataReportEventBean.class);
            PluginLauncher.getInstance().dataReport(eventBean);
        } catch (Exception e) {
            Log.d("sy-sdk-hotfix", "PluginDataReportEvent error "+e.getMessage());
            e.printStackTrace();
        }
    }

}
