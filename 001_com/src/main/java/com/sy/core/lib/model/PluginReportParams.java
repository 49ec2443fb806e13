/*
 * Mutable parameter holder for a plugin report. It carries the app key, channel, device code,
 * oaid, version code, id, content, error type and a JSON body. Every field is private and has only
 * a setter, so nothing in this class reads the values back.
 */
package com.sy.core.lib.model;

public class PluginReportParams {
    /**
     * Every field starts as null, and it stays null if its setter is never called.
     */
    private String appkey;
    private String channel;
    private String deviceCode;// 设备唯一标识
    private String oaid;// 设备唯一标识oaid
    private String versionCode;
    private String id;
    private String content;
    private String errorType;
    private String jsonBody;

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setJsonBody(String jsonBody) {
        this.jsonBody = jsonBody;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

}
