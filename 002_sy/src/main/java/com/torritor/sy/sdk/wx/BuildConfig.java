package com.torritor.sy.sdk.wx;

import java.util.HashMap;
import java.util.Map;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.torritor.sy.sdk.wx";
    public static final String BUILD_TYPE = "release";

    public static final String SDK_VERSION = "5.6.49";
    public static final String MAVEN_AAR_VERSION = "4.3.28";

    public static final boolean DEBUG = false;

    /**
     * debug环境默认配置名称
     */
    public static final String DEFAULT_CONFIG = "configRelease";

    /**
     * debug环境配置
     */
    public static final Map<String, Map<String, String>> DEBUG_HOST_CONFIG_MAP = new HashMap<>();
    /**
     * webUrlSuffix 后缀配置
     */
    public static final Map<String, String> DEFAULT_URL_SUFFIX = new HashMap<String, String>() {{
        put("GIFT", "/h5sdk/apiYellowLogin/arrived");//有礼界面
        put("SILENT_LOGIN", "/h5sdk/client/silent/login");//静默登录
        put("LOGIN", "/h5sdk/client/v2/login");//登录界面
        put("CUSTOMER", "/h5sdk/suspend");//悬浮窗客服界面
        put("ANTI_ADDICTION", "/h5sdk/client/antiIndulged");//防沉迷界面
        put("NEW_GAME", "/h5sdk/apiYellowLogin/newgames"); //新游推荐界面
        put("FLOAT_BALL_FUN", "/h5sdk/floatWindow"); //悬浮球悬浮窗页面
        put("PERSONAL", "/h5sdk/apiYellowLogin/personal"); //个人中心界面
        put("VIP_WINDOW", "/h5sdk/apiYellowLogin/vip-customer?type=snmj"); //VIP悬浮窗页面
        put("PAY", "/h5sdk/charge");//支付页面
    }};


    /**
     * host配置
     */
    public static final Map<String, String> HOST_CONFIG = new HashMap<String, String>() {{
        put("AD_PATCH_SERVER", "https://ad.platform-a.example/");
        put("AD_SERVER", "https://apithird.platform-b.example/");
        put("CLOUD_APP_SERVER", "https://platform-cloud.platform-a.example/");
        put("IM_SERVER", "https://h5ntty.platform-a.example/");
        put("LOG_SERVER", "https://h5.platform-b.example/");
        put("SY_BEHAVIOR_SERVER", "https://behavior.platform-b.example/");

        put("SY_HOST_URLS", "https://h5.platform-b.example/,https://h5.platform-c.example/,https://h5.platform-d.example/");
        put("SY_HOTFIX_SERVER", "https://platform-cloud.platform-a.example/");
        put("SY_IPV6_SERVER", "https://h5-v6.platform-a.example/");

        put("SY_SERVER", "https://h5.platform-b.example/");
        put("WEB_SERVER", "https://hs.platform-b.example/");

        put("CONFIG_NAME", "示例线上");// host配置名称
        put("sort", "3");// host配置排序

    }};
}
