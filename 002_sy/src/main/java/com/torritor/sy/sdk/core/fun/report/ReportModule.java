/*
 * Keeps the role message from the latest data report and turns ReportEnum events into behavior
 * reports. gameEvent first checks the server switch. It then builds a map of event plus ext_json,
 * where ext_json holds the caller's extras and the step name. The same map goes to the Cps plugin
 * and then to the AppMarket plugin.
 */
package com.torritor.sy.sdk.core.fun.report;

import android.content.Context;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.model.DataReport;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.plugin.sy.base.core.fun.report.Report;
import com.plugin.sy.base.core.model.RoleMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 记录最近一次上报的角色信息；埋点事件按 {event, ext_json} 交给渠道与 CPS 插件上报
 */
public class ReportModule implements DataReport, ReportEvent {

    /**
     * reportedData writes this and getRoleMessage reads it, possibly on different threads, and
     * volatile makes the latest role visible to readers; it is null until the first report.
     */
    private volatile RoleMessage roleMessage;

    @Override
    public void reportedData(Report report, RoleMessage roleMessage) {
        this.roleMessage = roleMessage;
    }

    @Override
    public void reportGameBehaviorEvent(HashMap<String, Object> map) {
    }

    @Override
    public RoleMessage getRoleMessage() {
        return roleMessage;
    }

    @Override
    public void gameEvent(Context context, ReportEnum reportEnum, Map<String, Object> extra) {
        // 与初始化埋点相同：服务端开启行为上报后才上报
        AtomicBoolean isGameBehaviorReport = SyGlobalUtils.config().getIsGameBehaviorReport();
        // A missing switch counts as off, so nothing is sent before the config has set it.
        if (isGameBehaviorReport == null || !isGameBehaviorReport.get()) {
            return;
        }
        // A new map leaves the caller's extra untouched, and a null extra gives an ext_json
        // holding only the step.
        HashMap<String, Object> extJson = new HashMap<>();
        if (extra != null) {
            extJson.putAll(extra);
        }
        // This is put after the extras, so a caller key named progress is replaced by the enum's
        // step.
        extJson.put("progress", reportEnum.getProgress());
        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("event", reportEnum.getEvent());
        reportMap.put("ext_json", extJson);
        // Both plugins receive the same map instance.
        Cps.singleInstance().reportGameBehaviorEvent(reportMap);
        AppMarket.singleInstance().reportGameBehaviorEvent(reportMap);
    }
}
