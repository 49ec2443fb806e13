/*
 * Builds a map with one business host per ReqServer constant and stores it as JSON in shared
 * preferences, under the file and key names from the current SyPlatformConfig; reading parses it
 * back. Each save overwrites the whole stored map rather than merging into it.
 */
package com.torritor.sy.sdk.core.utils.host;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.platform.SyPlatformConfig;
import com.torritor.sy.sdk.core.platform.SyPlatformConfigProvider;
import com.torritor.sy.sdk.core.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The business hosts, keyed by lower-case ReqServer names ("sy_server"), cached as JSON where the
 * host's plugin download also reads them.
 */
public class BusinessHostUtil {

    /**
     * Keeps, for every ReqServer, the host the server sent, else the built-in one.
     */
    public static void saveBusinessHost(Map<String, String> serverMap, Map<ReqServer, String> defaultMap, UtilFactory utilFactory) {
        Map<String, String> hosts = new HashMap<>();
        for (ReqServer server : ReqServer.values()) {
            String key = server.name().toLowerCase();
            // serverMap must be non-null, while defaultMap may be null. Example: for a constant X,
            // serverMap {"x": ""} and defaultMap {X: h} store x=h, because an empty server value
            // falls back to the default.
            String host = serverMap.get(key);
            if (TextUtils.isEmpty(host) && defaultMap != null) host = defaultMap.get(server);
            // A server with neither a sent nor a default value is left out of the map.
            if (!TextUtils.isEmpty(host)) hosts.put(key, host);
        }
        SyPlatformConfig config = SyPlatformConfigProvider.current();
        utilFactory.application().getSharedPreferences(config.spBusinessCache(), Context.MODE_PRIVATE)
                .edit().putString(config.spBusinessList(), Utils.gson.toJson(hosts)).apply();
    }

    /**
     * The cached map, empty when nothing is cached.
     */
    public static Map<String, String> getBusinessHost(UtilFactory utilFactory) {
        SyPlatformConfig config = SyPlatformConfigProvider.current();
        String json = utilFactory.application().getSharedPreferences(config.spBusinessCache(), Context.MODE_PRIVATE)
                .getString(config.spBusinessList(), null);
        Map<String, String> hosts = null;
        try {
            hosts = Utils.gson.fromJson(json, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (Exception ignored) {
        }
        // No stored string (Gson gives null for null input) and unparsable JSON both yield a new
        // empty map.
        return hosts == null ? new HashMap<>() : hosts;
    }
}
