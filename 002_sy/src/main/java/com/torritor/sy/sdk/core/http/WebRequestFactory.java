/*
 * Network module contract. After init with the app and config, it builds API proxies for a named
 * server or a base URL and shares one OkHttpClient. It also reports network type, carrier, Wi-Fi
 * name, and local and outer IPs, and creates file downloads.
 */
package com.torritor.sy.sdk.core.http;

import android.app.Application;

import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.http.api.SyApi;
import com.torritor.sy.sdk.core.http.download.DownloadTool;
import com.torritor.sy.sdk.core.listener.UtilModule;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 网络请求服务
 */
public interface WebRequestFactory extends UtilModule {

    void init(Application context, ConfigParams params);

    <T> T create(ReqServer serverName, Class<T> api, OkHttpClient client);

    <T> T create(ReqServer serverName, Class<T> api);

    <T> T create(ReqServer serverName, Class<T> api, long connectTimeout);

    <T> T create(String baseURL, Class<T> api, long connectTimeout, TimeUnit connectTimeUnit);

    OkHttpClient httpClient();

    String netWorkType();

    String getOperator();

    String getWifiName();

    String ip();

    String outerNetIp();

    /**
     * Callback form of the outer IP lookup, used by NetworkChangeCallback to refresh the IP.
     */
    void outerNetIp(OuterNetIpCallback outerNetIpCallback);

    DownloadTool downloadFile(String url, File targetFile);

    /**
     * SDK服务器接口；每次按当前 SY_SERVER 的 host 创建
     */
    default SyApi sy() {
        return create(ReqServer.SY_SERVER, SyApi.class);
    }
}
