/*
 * Keeps cookies in memory per host and returns them as stored, with no filtering by path, expiry
 * or domain. Each response merges in: cookies of the same name are replaced and the rest are kept.
 */
package com.torritor.sy.sdk.core.http;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 简单的保存cookie
 */

public class SyCookieJar implements CookieJar {

    private final Map<String,List<Cookie>> cache = new ConcurrentHashMap<>();

    /**
     * Kept per host, so every path and query of the host gets them.
     */
    @NotNull
    @Override
    public List<Cookie> loadForRequest(@NotNull HttpUrl httpUrl) {
        final List<Cookie> list = cache.get(httpUrl.host());
        // A host with nothing stored gets an empty list rather than null.
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public void saveFromResponse(@NotNull HttpUrl httpUrl, @NotNull List<Cookie> list) {
        //存，同名的替换，其余保留
        final List<Cookie> merged = new ArrayList<>(list);
        for (Cookie old : loadForRequest(httpUrl)) {
            if (list.stream().noneMatch(cookie -> cookie.name().equals(old.name()))) {
                merged.add(old);
            }
        }
        // The merged list replaces the host's entry whole.
        cache.put(httpUrl.host(), merged);
    }
}
