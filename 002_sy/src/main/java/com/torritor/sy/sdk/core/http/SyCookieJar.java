package com.torritor.sy.sdk.core.http;

import org.jetbrains.annotations.NotNull;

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

    @NotNull
    @Override
    public List<Cookie> loadForRequest(@NotNull HttpUrl httpUrl) {
        final List<Cookie> list = cache.get(httpUrl.url().toString());
        return list == null ? Collections.emptyList() : list;
    }

    @Override
    public void saveFromResponse(@NotNull HttpUrl httpUrl, @NotNull List<Cookie> list) {
        //存
        cache.put(httpUrl.url().toString(),list);
    }
}
