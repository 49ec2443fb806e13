/*
 * An immutable holder of the debug flag, a host per ReqServer and a path per WebUrlSuffix. The
 * maps are stored as passed, not copied, and may be null; SyUrlConfig copies them and checks for
 * null.
 */
package com.torritor.sy.sdk.core.entity;

import com.torritor.sy.sdk.core.http.ReqServer;

import java.util.Map;

/**
 * 平台的 host 与网页后缀配置
 */
public class ConfigParams {
    private final boolean debug;
    private final Map<ReqServer, String> serverHost;
    private final Map<WebUrlSuffix, String> webUrl;

    public ConfigParams(boolean debug, Map<ReqServer, String> serverHost, Map<WebUrlSuffix, String> webUrl) {
        this.debug = debug;
        this.serverHost = serverHost;
        this.webUrl = webUrl;
    }

    public boolean isDebug() {
        return debug;
    }

    public Map<ReqServer, String> getServerHost() {
        return serverHost;
    }

    public Map<WebUrlSuffix, String> getWebUrl() {
        return webUrl;
    }
}
