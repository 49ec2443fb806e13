/*
 * Builds and caches Retrofit instances that parse JSON with Gson and send every request through an
 * OkHttp client carrying CloudHeaderInterceptor. getClient() builds one lazily for the configured
 * base URL and keeps it for the process. getClient(url) keeps a separate slot that is replaced
 * whenever a different address is requested.
 */
package com.sy.core.lib.http;

import com.plugin.sy.base.config.PluginPlatformConfig;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit客户端管理类
 */
public class PluginRetrofitClient {
    // 从 PluginPlatformConfig 获取 base URL
    private static final String BASE_URL = PluginPlatformConfig.pluginBaseUrl(false);
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(resolveBaseUrl(BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(createOkHttpClient())
                    .build();
        }
        return retrofit;
    }

    private static Retrofit newRetrofit;

    /**
     * Kept for the last address asked for; another address gets a client of its own.
     */
    public static Retrofit getClient(String customBaseUrl) {
        // Compares parsed HttpUrl values, so equivalent spellings of one address match.
        // Alternating between two addresses rebuilds the client on every switch, and HttpUrl.get
        // throws IllegalArgumentException for a malformed address before anything is built.
        if (newRetrofit == null || !newRetrofit.baseUrl().equals(HttpUrl.get(resolveBaseUrl(customBaseUrl)))) {
            newRetrofit = new Retrofit.Builder()
                    .baseUrl(resolveBaseUrl(customBaseUrl))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(createOkHttpClient())
                    .build();
        }
        return newRetrofit;
    }

    /**
     * Each call creates a separate client with its own connection pool and dispatcher.
     */
    private static OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        
        // 添加请求头拦截器
        builder.addInterceptor(new CloudHeaderInterceptor());
        
        return builder.build();
    }

    private static String resolveBaseUrl(String baseUrl) {
        // Returns the address unchanged, and both builders pass their URL through here.
        return baseUrl;
    }
}
