/*
 * Holds device and client details for a login request as a Gson-mapped object, with its JSON keys
 * set by the @SerializedName tags, such as sdk_version, device_id and appkey. Every setter stores
 * its value and returns the same instance, so a caller can fill the object in one chained
 * expression and then hand it on for serialization. os and childOs start as "android", wifiName
 * starts as an empty string and systemProperty starts at 0. Every other field stays null until its
 * setter runs.
 */
package com.torritor.sy.sdk.core.http.entity;

import com.google.gson.annotations.SerializedName;

public class ThirdLoginExtraData {

    /**
     * sdk 版本
     */
    @SerializedName("sdk_version")
    private String sdkVersion;

    /**
     * 手机操作系统类型 ios/android
     */
    @SerializedName("os")
    private String os = "android";

    /**
     * 子系统类型 ios/android
     */
    @SerializedName("child_os")
    private String childOs = "android";

    /**
     * Wi-Fi SSID
     */
    @SerializedName("wifiname")
    private String wifiName = "";

    /**
     * 设备名称
     */
    @SerializedName("device_name")
    private String deviceName;

    /**
     * device_id
     */
    @SerializedName("device_id")
    private String deviceId;

    /**
     * 系统属性，默认 0
     */
    @SerializedName("system_property")
    private Integer systemProperty = 0;

    /**
     * Boxed Integer, so it stays null when never set, unlike systemProperty, which starts at 0.
     */
    @SerializedName("android_sdk_level")
    private Integer androidSdkLevel;

    @SerializedName("android_version")
    private String androidVersion;

    @SerializedName("oaid")
    private String oaid;

    @SerializedName("android_id")
    private String androidId;

    @SerializedName("imei")
    private String imei;

    @SerializedName("ip_addr")
    private String ipAddr;

    @SerializedName("channel_id")
    private String channelId;

    @SerializedName("jh_channel")
    private String jhChannel;

    @SerializedName("appkey")
    private String appKey;

    public Integer getAndroidSdkLevel() {
        return androidSdkLevel;
    }

    /**
     * Returns this rather than void so that calls chain. For example, new
     * ThirdLoginExtraData().setAndroidSdkLevel(30).setAndroidVersion("11") yields one object with
     * both fields set.
     */
    public ThirdLoginExtraData setAndroidSdkLevel(Integer androidSdkLevel) {
        this.androidSdkLevel = androidSdkLevel;
        return this;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public ThirdLoginExtraData setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ThirdLoginExtraData setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ThirdLoginExtraData setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getImei() {
        return imei;
    }

    public ThirdLoginExtraData setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public ThirdLoginExtraData setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
        return this;
    }

    public String getOs() {
        return os;
    }

    /**
     * Overwrites the "android" default. Passing null clears the field; it does not restore the
     * default.
     */
    public ThirdLoginExtraData setOs(String os) {
        this.os = os;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public ThirdLoginExtraData setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getJhChannel() {
        return jhChannel;
    }

    public ThirdLoginExtraData setJhChannel(String jhChannel) {
        this.jhChannel = jhChannel;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public ThirdLoginExtraData setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public String getWifiName() {
        return wifiName;
    }

    /**
     * Passing null replaces the empty-string default with null.
     */
    public ThirdLoginExtraData setWifiName(String wifiName) {
        this.wifiName = wifiName;
        return this;
    }

    public Integer getSystemProperty() {
        return systemProperty;
    }

    /**
     * Nothing in this class unboxes the value, so a null argument is stored as it is and replaces
     * the default 0.
     */
    public ThirdLoginExtraData setSystemProperty(Integer systemProperty) {
        this.systemProperty = systemProperty;
        return this;
    }

    public String getOaid() {
        return oaid;
    }

    public ThirdLoginExtraData setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    public String getAndroidId() {
        return androidId;
    }

    public ThirdLoginExtraData setAndroidId(String androidId) {
        this.androidId = androidId;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public ThirdLoginExtraData setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getChildOs() {
        return childOs;
    }

    /**
     * Follows the same chaining and default-override rule as setOs, applied to the child_os key.
     */
    public ThirdLoginExtraData setChildOs(String childOs) {
        this.childOs = childOs;
        return this;
    }
}
