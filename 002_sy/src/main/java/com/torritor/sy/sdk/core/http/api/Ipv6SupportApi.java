/*
 * Endpoint on the IPv6 test server that returns the outer IP. create builds a new proxy through
 * the shared HTTP module on every call, and getIpMsg sends the package name as a query parameter.
 */
package com.torritor.sy.sdk.core.http.api;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.SyIpV6Resp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * IPV6测试域名（ReqServer.SY_IPV6_SERVER）接口
 */
public interface Ipv6SupportApi {

    static Ipv6SupportApi create() {
        return SyGlobalUtils.syUtil().http().create(ReqServer.SY_IPV6_SERVER, Ipv6SupportApi.class);
    }

    /**
     * 外网ip及 oaid 证书
     */
    @GET("noncore/ip")
    Call<SyResp<SyIpV6Resp>> getIpMsg(@Query("packageName") String packageName);
}
