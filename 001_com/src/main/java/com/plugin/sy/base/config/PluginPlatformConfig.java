/*
 * Holds the SDK platform constants and picks the debug or release plugin base URL. Both URLs are
 * normalized to end with a slash when the class loads.
 */
package com.plugin.sy.base.config;

/**
 * SDK 平台配置入口。
 */
public final class PluginPlatformConfig {

    public static final String SDK_PLATFORM = "wanxin";

    public static final String KEY_BUSINESS_LIST = "sy_business_list";
    public static final String PREF_BUSINESS_NAME = "sy_business_cache_sp";
    public static final String PLUGIN_DEBUG_BASE_URL = normalizeBaseUrl("http://platform-cloud-test.example");
    public static final String PLUGIN_RELEASE_BASE_URL = normalizeBaseUrl("https://platform-cloud.example");

    private PluginPlatformConfig() {
    }

    /**
     * Only chooses between the two precomputed constants, so no normalization work happens on each
     * call.
     */
    public static String pluginBaseUrl(boolean debug) {
        return debug ? PLUGIN_DEBUG_BASE_URL : PLUGIN_RELEASE_BASE_URL;
    }

    /**
     * Runs during static initialization, so a null or empty value makes class loading fail,
     * surfacing as ExceptionInInitializerError. A base without a trailing slash gets one appended;
     * a base that already ends in a slash is returned as is.
     */
    private static String normalizeBaseUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.length() == 0) {
            throw new IllegalStateException("SY plugin base URL is empty, sdkPlatform=" + SDK_PLATFORM);
        }
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }
}
