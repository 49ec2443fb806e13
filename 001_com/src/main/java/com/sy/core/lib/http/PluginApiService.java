package com.sy.core.lib.http;

import com.sy.core.lib.model.PluginBaseResponse;
import com.sy.core.lib.model.PluginInfoResponse;
import com.sy.core.lib.model.PluginReportParams;
import com.sy.core.lib.model.PluginUpdateParams;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 插件平台网络API接口
 */
public interface PluginApiService {

    /**
     * 查询版本信息
     * POST /platform-sdk-hotfix/app/sdkVersionInfo
     */
    @POST("/platform-sdk-hotfix/app/sdkVersionInfo")
    Call<PluginBaseResponse<PluginInfoResponse>> getPluginDownloadInfo(@Body PluginUpdateParams params);

    /**
     * 下载结果上报
     * POST /platform-sdk-hotfix/app/downloadSuccessCallback
     */
    @POST("/platform-sdk-hotfix/app/downloadSuccessCallback")
    Call<PluginBaseResponse> reportPluginDownloadStatus(@Body PluginReportParams params);

    /**
     * 加载结果上报 - 成功
     * POST /platform-sdk-hotfix/app/fixSuccessCallback
     */
    @POST("/platform-sdk-hotfix/app/fixSuccessCallback")
    Call<PluginBaseResponse> reportPluginLoadStatus(@Body PluginReportParams params);

    /**
     * 加载结果上报 - 失败
     * POST /platform-sdk-hotfix/app/fixFailCallback
     */
    @POST("/platform-sdk-hotfix/app/fixFailCallback")
    Call<PluginBaseResponse> reportPluginLoadFail(@Body PluginReportParams params);

    /**
     * 下载插件文件（使用完整URL）
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
