/*
 * Lists the kinds of backend hosts the SDK talks to, and builds a map from each kind to its host
 * taken from a map keyed by constant name.
 */
package com.torritor.sy.sdk.core.http;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求链接枚举
 */

public enum ReqServer {
    /**
     * SDK服务器
     */
    SY_SERVER,
    /**
     * 网页服务器
     */
    WEB_SERVER,
    /**
     * 广告服务器
     */
    AD_SERVER,
    /**
     * 联运广告服务器
     */
    AD_PATCH_SERVER,
    /**
     * 二次验证等日志
     */
    LOG_SERVER,
    /**
     * IPV6测试域名
     */
    SY_IPV6_SERVER,
    /**
     * 云游戏，游戏信息服务器
     */
    CLOUD_APP_SERVER,
    /**
     * 热更新服务器
     */
    SY_HOTFIX_SERVER,
    /**
     * 行为服务器
     */
    SY_BEHAVIOR_SERVER,
    /**
     * 备用链接
     */
    SY_HOST_URLS,
    /**
     * 即时通信服务器
     */
    IM_SERVER;

    /**
     * Every constant gets an entry, null when hostMap lacks its exact, case-sensitive name; for
     * example {"SY_SERVER": "h"} gives SY_SERVER to "h" and AD_SERVER to null.
     */
    public static HashMap<ReqServer, String> makeReqServerMap(Map<String, String> hostMap) {
        final HashMap<ReqServer, String> serverMap = new HashMap<>();
        for (ReqServer value : values()) {
            serverMap.put(value, hostMap.get(value.name()));
        }
        return serverMap;
    }
}
