/*
 * Keeps a host per ReqServer and a path per WebUrlSuffix, all behind the object's lock. The
 * constructor loads both from ConfigParams and initConfig can reload them. requestInit then
 * overrides the hosts from the caches, and get joins the WEB_SERVER host with a page path.
 */
package com.torritor.sy.sdk.core.config;

import android.text.TextUtils;

import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.entity.WebUrlSuffix;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.utils.host.BusinessHostUtil;
import com.torritor.sy.sdk.core.utils.host.SyHostUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Server hosts and web page URLs. The hosts come from ConfigParams; requestInit lays the cached
 * host lists over them, the SY host first.
 */
public class SyUrlConfig {

    private final UtilFactory utilFactory;
    private final Map<ReqServer, String> hosts = new HashMap<>();
    private final Map<WebUrlSuffix, String> webUrls = new HashMap<>();

    public SyUrlConfig(ConfigFactory configFactory, UtilFactory utilFactory, ConfigParams configParams) {
        this.utilFactory = utilFactory;
        initConfig(configParams);
    }

    public synchronized void initConfig(ConfigParams params) {
        // Clears first, so a reload drops every override requestInit made until requestInit runs
        // again.
        hosts.clear();
        webUrls.clear();
        // A null map leaves its table empty; entries are copied in, so later changes to the
        // ConfigParams maps do not show here.
        if (params.getServerHost() != null) hosts.putAll(params.getServerHost());
        if (params.getWebUrl() != null) webUrls.putAll(params.getWebUrl());
    }

    /**
     * Takes the business hosts and the SY host cached by earlier host-list queries.
     */
    public synchronized void requestInit() {
        for (Map.Entry<String, String> entry : BusinessHostUtil.getBusinessHost(utilFactory).entrySet()) {
            for (ReqServer server : ReqServer.values()) {
                // Keys match ReqServer names ignoring case, so "web_server" sets WEB_SERVER;
                // unknown keys and empty values are skipped, so they never erase a configured
                // host.
                if (server.name().equalsIgnoreCase(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    hosts.put(server, entry.getValue());
                }
            }
        }
        String syHost = SyHostUtil.getHost(utilFactory.application());
        // Set after the business hosts, so the SY host wins over a business entry for SY_SERVER.
        if (!TextUtils.isEmpty(syHost)) hosts.put(ReqServer.SY_SERVER, syHost);
    }

    public synchronized String getHost(ReqServer server) {
        return hosts.get(server);
    }

    /**
     * The page URL: WEB_SERVER host + the type's path; "" when the type has no path.
     */
    public synchronized String get(URLType type) {
        String suffix = webUrls.get(type.suffix());
        if (TextUtils.isEmpty(suffix)) return "";
        String host = getHost(ReqServer.WEB_SERVER);
        // With no WEB_SERVER host, the path is returned alone.
        if (host == null) host = "";
        // Only a doubled slash is merged: host "h/" and path "/p" give "h/p".
        if (host.endsWith("/") && suffix.startsWith("/")) host = host.substring(0, host.length() - 1);
        return host + suffix;
    }
}
