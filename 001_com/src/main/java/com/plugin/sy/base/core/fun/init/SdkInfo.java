/*
 * Mutable bag of init parameters: app key, channel, device, network and OS details, versions,
 * several device identifiers and a free-form extra map. Setters return this so calls chain, and
 * getters return the stored values unchanged, null when never set. toString lists every string
 * field but leaves the extra map out.
 */
package com.plugin.sy.base.core.fun.init;

import java.util.HashMap;

public class SdkInfo {

    /**
     * Every field starts null and stays so until its setter runs; nothing here validates format or
     * emptiness.
     */
    private String appKey;
    private String channel;
    private String deviceType;
    private String network;
    private String op;
    private String inIp;
    private String os;
    private String osVersion;
    private String gameVersion;
    private String sdkVersion;
    /**
     * The identifier fields sit side by side as plain strings; the class keeps no rule about which
     * ones must be filled.
     */
    private String idfv;
    private String androidId;
    private String imei;
    private String idfa;
    private String oaid;

    /**
     * 自定义参数
     */
    private HashMap<String, String> extra;


    /**
     * Returns the stored map itself, so changes the caller makes to it show up here; null until
     * setExtra is called.
     */
    public HashMap<String, String> getExtra() {
        return extra;
    }

    /**
     * Keeps the reference passed in rather than a copy, so later edits to that map are visible
     * through getExtra.
     */
    public SdkInfo setExtra(HashMap<String, String> extra) {
        this.extra = extra;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns this so setters chain, for example new SdkInfo().setAppKey(k).setChannel(c) in one
     * expression.
     */
    public SdkInfo setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public SdkInfo setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getInIp() {
        return inIp;
    }

    public SdkInfo setInIp(String inIp) {
        this.inIp = inIp;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public SdkInfo setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public String getNetwork() {
        return network;
    }

    public SdkInfo setNetwork(String network) {
        this.network = network;
        return this;
    }

    public String getOp() {
        return op;
    }

    public SdkInfo setOp(String op) {
        this.op = op;
        return this;
    }

    public String getOs() {
        return os;
    }

    public SdkInfo setOs(String os) {
        this.os = os;
        return this;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public SdkInfo setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public SdkInfo setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public SdkInfo setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public String getIdfv() {
        return idfv;
    }

    public SdkInfo setIdfv(String idfv) {
        this.idfv = idfv;
        return this;
    }

    public String getAndroidId() {
        return androidId;
    }

    public SdkInfo setAndroidId(String androidId) {
        this.androidId = androidId;
        return this;
    }

    public String getImei() {
        return imei;
    }

    public SdkInfo setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public String getIdfa() {
        return idfa;
    }

    public SdkInfo setIdfa(String idfa) {
        this.idfa = idfa;
        return this;
    }

    public String getOaid() {
        return oaid;
    }

    public SdkInfo setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    /**
     * Builds one line with each string field in single quotes; a null field prints as 'null'
     * inside the quotes. The extra map is omitted, so custom parameters never appear in this text,
     * and inIp is printed right after channel rather than in declaration order.
     */
    @Override
    public String toString() {
        return "SdkInfo{" +
                "appKey='" + appKey + '\'' +
                ", channel='" + channel + '\'' +
                ", inIp='" + inIp + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", network='" + network + '\'' +
                ", op='" + op + '\'' +
                ", os='" + os + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", idfv='" + idfv + '\'' +
                ", androidId='" + androidId + '\'' +
                ", imei='" + imei + '\'' +
                ", idfa='" + idfa + '\'' +
                ", oaid='" + oaid + '\'' +
                '}';
    }
}
