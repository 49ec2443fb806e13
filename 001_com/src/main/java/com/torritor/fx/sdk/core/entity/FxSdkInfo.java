/*
 * Plain holder of device, app and SDK values. Every field starts null and nothing is validated.
 * Each setter stores its argument and returns this, so values can be set in one chain such as new
 * FxSdkInfo().setAppKey(k).setChannel(c). A getter returns exactly what was last set.
 */
package com.torritor.fx.sdk.core.entity;

import java.util.HashMap;

/**
 * SDK信息
 */
public class FxSdkInfo {

    /**
     * No field here carries a NotNull, NotBlank or Min annotation, so Verify.verify passes this
     * bean whatever it holds.
     */
    private String appKey;

    private String channel;

    /**
     * inIp, op, idfv and idfa are kept exactly as given; nothing here checks their format.
     */
    private String inIp;

    private String deviceType;

    private String network;

    private String op;

    private String os;

    private String osVersion;

    private String gameVersion;

    private String sdkVersion;

    private String idfv;

    /**
     * Filled only through its setter; for example, a value from DeviceUtil.getPluginDeviceId must
     * be passed in by the caller.
     */
    private String androidId;

    private String imei;

    private String idfa;

    private String oaid;

    /**
     * 自定义参数
     */
    private HashMap<String, String> extra;

    public String getAppKey() {
        return appKey;
    }

    public FxSdkInfo setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public FxSdkInfo setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getInIp() {
        return inIp;
    }

    public FxSdkInfo setInIp(String inIp) {
        this.inIp = inIp;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public FxSdkInfo setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public String getNetwork() {
        return network;
    }

    public FxSdkInfo setNetwork(String network) {
        this.network = network;
        return this;
    }

    public String getOp() {
        return op;
    }

    public FxSdkInfo setOp(String op) {
        this.op = op;
        return this;
    }

    public String getOs() {
        return os;
    }

    public FxSdkInfo setOs(String os) {
        this.os = os;
        return this;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public FxSdkInfo setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public FxSdkInfo setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public FxSdkInfo setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public String getIdfv() {
        return idfv;
    }

    public FxSdkInfo setIdfv(String idfv) {
        this.idfv = idfv;
        return this;
    }

    public String getAndroidId() {
        return androidId;
    }

    public FxSdkInfo setAndroidId(String androidId) {
        this.androidId = androidId;
        return this;
    }

    public String getImei() {
        return imei;
    }

    public FxSdkInfo setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public String getIdfa() {
        return idfa;
    }

    public FxSdkInfo setIdfa(String idfa) {
        this.idfa = idfa;
        return this;
    }

    public String getOaid() {
        return oaid;
    }

    public FxSdkInfo setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    public HashMap<String, String> getExtra() {
        return extra;
    }

    /**
     * Stores the caller's map itself, so later changes to it show through getExtra. Its values are
     * strings only, unlike the Object values in the event beans.
     */
    public FxSdkInfo setExtra(HashMap<String, String> extra) {
        this.extra = extra;
        return this;
    }
}
