/*
 * Contract for sending a tracking event built from a ReportEnum plus extra fields, and for reading
 * back the role message from the latest report.
 */
package com.torritor.sy.sdk.core.fun.report;

import android.content.Context;

import com.torritor.sy.sdk.core.fun.SyEventCallback;
import com.plugin.sy.base.core.model.RoleMessage;

import java.util.Map;

/**
 * 埋点事件与最近一次上报的角色信息
 */
public interface ReportEvent extends SyEventCallback {

    void gameEvent(Context context, ReportEnum reportEnum, Map<String, Object> extra);

    RoleMessage getRoleMessage();
}
