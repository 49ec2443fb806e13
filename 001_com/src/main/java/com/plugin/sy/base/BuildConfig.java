package com.plugin.sy.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.plugin.sy.base";
    public static final String BUILD_TYPE = "release";
    /**
     * maven aar 版本号
     */
    public static final String MAVEN_AAR_VERSION = "4.3.28";
  /**
     * 组件sdk版本号
     */
    public static final String SY_PLUGIN_VERSION = "1.0.0";
 /**
     * SDK版本
     */
    public static final String SDK_VERSION = "5.6.49";
    /**
     * SDK平台
     */
    public static final String SDK_PLATFORM = "wanxin";
    /**
     * plugin debug server
     */
    public static final String PLUGIN_DEBUG_BASE_URL = "http://plugin-debug.example";
    /**
     * plugin release server
     */
    public static final String PLUGIN_RELEASE_BASE_URL = "https://plugin-release.example";
    public static final String PREF_BUSINESS_NAME = "sy_business_cache_sp";
    public static final String KEY_BUSINESS_LIST = "sy_business_list";

}
