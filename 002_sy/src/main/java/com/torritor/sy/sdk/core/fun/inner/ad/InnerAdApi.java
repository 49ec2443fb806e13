/*
 * Retrofit service. pangolinBegin posts the ad request as the body and returns a wrapped ad
 * response.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

import com.torritor.sy.sdk.core.http.SyResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 内置广告接口
 */
public interface InnerAdApi {

    @POST("/api/ad/pangolin/begin")
    Call<SyResp<SyInnerAdResp>> pangolinBegin(@Body SyInnerAdReq req);
}
