/*
 * Fixed set of login-flow tracking points. Each constant pairs the event name that
 * ReportModule.gameEvent sends as "event" with the step name it puts under "progress" in ext_json.
 */
package com.torritor.sy.sdk.core.fun.report;

/**
 * 游戏行为埋点：event 为事件名，progress 为 ext_json 中的环节
 */
public enum ReportEnum {
    /**
     * Every constant uses the same event name and differs only in its step, so a single event
     * covers the whole login sequence.
     */
    LOGIN_OPEN_APP("login_flow", "open_app"),
    LOGIN_PERSON_INFO_PROTECT("login_flow", "person_info_protect"),
    LOGIN_MAIN_BOX_AUTHORIZE_SHOW("login_flow", "box_authorize_show"),
    LOGIN_MAIN_BOX_AUTHORIZE_CLICK("login_flow", "box_authorize_click"),
    LOGIN_MAIN_BOX_AUTHORIZE_OHTER_CLICK("login_flow", "box_authorize_other_click");

    private final String event;
    private final String progress;

    ReportEnum(String event, String progress) {
        this.event = event;
        this.progress = progress;
    }

    public String getEvent() {
        return event;
    }

    public String getProgress() {
        return progress;
    }
}
