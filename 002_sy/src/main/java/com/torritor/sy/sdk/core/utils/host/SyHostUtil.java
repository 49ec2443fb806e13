/*
 * Keeps a most-recent-first list of hosts as a JSON array in shared preferences, with file and key
 * named by the current SyPlatformConfig. Adding reads the whole list, puts the host at the front
 * and writes everything back; reading returns the front entry.
 */
package com.torritor.sy.sdk.core.utils.host;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torritor.sy.sdk.core.platform.SyPlatformConfig;
import com.torritor.sy.sdk.core.platform.SyPlatformConfigProvider;
import com.torritor.sy.sdk.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SY_SERVER hosts the host-list query returned, newest first.
 */
public class SyHostUtil {

    /**
     * Puts host first in the cached list; an empty host is ignored.
     */
    public static void addNewHost(Context context, String host) {
        if (TextUtils.isEmpty(host)) return;
        List<String> hosts = getHostList(context);
        // Removing any earlier copy first keeps each host only once: [b, a] plus a becomes [a, b],
        // not [a, b, a].
        hosts.remove(host);
        hosts.add(0, host);
        SyPlatformConfig config = SyPlatformConfigProvider.current();
        sp(context).edit().putString(config.spHostList(), Utils.gson.toJson(hosts)).apply();
    }

    /**
     * The newest cached host, or "".
     */
    public static String getHost(Context context) {
        List<String> hosts = getHostList(context);
        return hosts.isEmpty() ? "" : hosts.get(0);
    }

    private static List<String> getHostList(Context context) {
        String json = sp(context).getString(SyPlatformConfigProvider.current().spHostList(), null);
        List<String> hosts = null;
        try {
            hosts = Utils.gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception ignored) {
        }
        // Missing or unparsable JSON gives a fresh empty list, which addNewHost can then fill and
        // save.
        return hosts == null ? new ArrayList<>() : hosts;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SyPlatformConfigProvider.current().spHostCache(), Context.MODE_PRIVATE);
    }
}
