/*
 * Parses the event data as a ReportEventBean and passes its report and role message to the SDK's
 * data reporting.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.torritor.sy.sdk.WxSDK;
import com.plugin.sy.base.model.ReportEventBean;

// 上报
public class PluginReportEvent extends ObservableEvent {

    public void run() {
        Log.d("sy-sdk-hotfix", "PluginReportEvent ");
        // If the bean comes back null, the getter calls throw and are caught here like a parse
        // error.
        try {
            ReportEventBean reportEventBean = GsonUtil.parseJsonToBean(getData(), ReportEventBean.class);
            WxSDK.getInstance().reportedData(reportEventBean.getReport(), reportEventBean.getRoleMessage());
        } catch (Exception e) {
            Log.d("sy-sdk-hotfix", "PluginReportEvent error"+e.getMessage());
            e.printStackTrace();
        }
    }

}
