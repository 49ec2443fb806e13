/*
 * Mutable holder that carries a Report together with a RoleMessage as one value, set through the
 * constructor or the setters. It does no validation, so either field may be null.
 */
package com.plugin.sy.base.model;

import com.plugin.sy.base.core.fun.report.Report;
import com.plugin.sy.base.core.model.RoleMessage;

public class ReportEventBean {
    private Report report;
    private RoleMessage roleMessage;

    public ReportEventBean(Report report, RoleMessage roleMessage) {
        this.report = report;
        this.roleMessage = roleMessage;
    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public RoleMessage getRoleMessage() {
        return roleMessage;
    }

    public void setRoleMessage(RoleMessage roleMessage) {
        this.roleMessage = roleMessage;
    }
}
