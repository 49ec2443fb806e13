/*
 * Checks a server for a newer plugin package, downloads and verifies it, and reports download and
 * load outcomes back to the server. requestPluginVersion builds update parameters from manifest
 * metadata and device data and calls the version endpoint. If the plugin is not cancelled and its
 * id differs from the id stored in preferences, the file is streamed to a temp file, verified and
 * renamed into the plugin directory. Every outcome reaches the caller as one boolean on the
 * emitter; a success stores the new id and a download status in preferences and sends a download
 * report. The singleton caches an alternate API service built from a host map kept in shared
 * preferences, and falls back to the default client when that map has no usable host.
 */
package com.sy.core.lib.down;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.plugin.sy.base.BuildConfig;
import com.plugin.sy.base.PluginConstant;
import com.plugin.sy.base.config.PluginPlatformConfig;
import com.plugin.sy.base.utils.DeviceUtil;
import com.solmeren.io.reactivex.rxjava3.core.Observable;
import com.solmeren.io.reactivex.rxjava3.core.ObservableEmitter;
import com.solmeren.io.reactivex.rxjava3.core.Single;
import com.solmeren.io.reactivex.rxjava3.schedulers.Schedulers;
import com.sy.core.lib.PluginHelper;
import com.sy.core.lib.SdkPluginPath;
import com.sy.core.lib.http.PluginApiService;
import com.sy.core.lib.http.PluginRetrofitClient;
import com.sy.core.lib.model.PluginBaseResponse;
import com.sy.core.lib.model.PluginInfoResponse;
import com.sy.core.lib.model.PluginReportParams;
import com.sy.core.lib.model.PluginUpdateParams;
import com.sy.core.lib.utils.PluginPackageVerifier;
import com.sy.core.lib.utils.SpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 下载plugin.apk并上报状态
 */
public class PluginDownloadManager {
    /**
     * Default service, built once in the constructor; downloadFile always uses this one, even when
     * a host override exists.
     */
    private PluginApiService mApiService;
    private Context mContext;
    /**
     * Built lazily from the hotfix host; once non-null, getApiService returns it for the life of
     * the process without reading preferences again.
     */
    private PluginApiService mNewApiService;
    /**
     * Cached result of getBusinessHost; a non-null map, even an empty one, is never reloaded, so
     * later changes to the stored host list are not seen.
     */
    private Map<String, String> mBusinessHostMap;

    /**
     * Key looked up in the host map; a non-empty value under it becomes the base URL of
     * mNewApiService.
     */
    private static final String SY_HOTFIX_SERVER = "sy_hotfix_server";

    /**
     * Holder idiom: class initialization creates INSTANCE once, on the first getInstance call,
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static final PluginDownloadManager INSTANCE = new PluginDownloadManager();
    }

    public static PluginDownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PluginDownloadManager() {
        mApiService = PluginRetrofitClient.getClient().create(PluginApiService.class);
    }

    /**
     * 获取 ApiService
     */
    private PluginApiService getApiService(Context context) {
        // The cached override wins, so the host map is only consulted until an override has been
        // built.
        if (mNewApiService != null)
            return mNewApiService;
        if (mBusinessHostMap == null) {
            mBusinessHostMap = getBusinessHost(context);
        }
        // If the stored map holds a non-empty value under the hotfix key, a client for that host
        // is created and cached; a missing or empty value falls through to the default service.
        if (mBusinessHostMap != null && !mBusinessHostMap.isEmpty()) {
            String hotfixServer = mBusinessHostMap.get(SY_HOTFIX_SERVER);
            if (!TextUtils.isEmpty(hotfixServer)) {
                mNewApiService = PluginRetrofitClient.getClient(hotfixServer).create(PluginApiService.class);
                return mNewApiService;
            }
        }
        return mApiService;
    }

    /**
     * 请求服务器的plugin版本信息
     *
     * @param context 上下文
     * @return Observable<Boolean> 是否需要更新plugin.apk
     */
    public Observable<Boolean> requestPluginVersion(Context context) {
        this.mContext = context;
        // The work runs at subscription on the subscriber's thread; requestVersion makes blocking
        // Retrofit calls, so the caller needs a background scheduler. Each path through
        // requestVersion emits a single boolean.
        return Observable.create(emitter -> {
            requestVersion(context, emitter);
        });
    }

    /**
     * 上报plugin下载状态
     *
     * @param context 上下文
     */
    public Observable<Boolean> reportPluginDownloadStatus(Context context) {
        // The call is synchronous; true is emitted only for a successful response with a non-null
        // body, and on IOException nothing is emitted.
        return Observable.create(emitter -> {
            PluginReportParams pluginReportParams = getPluginReportParams(context);
            try {
                Response<?> response = getApiService(context).reportPluginDownloadStatus(pluginReportParams).execute();
                Log.e("sy-sdk-hotfix", "PluginDownloadManager reportPluginDownloadStatus: " + response.isSuccessful());
                emitter.onNext(response != null && response.isSuccessful() && response.body() != null);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        });
    }

    /**
     * 上报plugin加载状态
     *
     * @param context 上下文
     */
    public Observable<Boolean> reportPluginLoadStatus(Context context) {
        // Same payload as the download report, sent to the load-status endpoint.
        return Observable.create(emitter -> {
            PluginReportParams pluginReportParams = getPluginReportParams(context);
            try {
                Response<?> response = getApiService(context).reportPluginLoadStatus(pluginReportParams).execute();
                Log.e("sy-sdk-hotfix", "PluginDownloadManager reportPluginLoadStatus: " + response.isSuccessful());
                emitter.onNext(response != null && response.isSuccessful() && response.body() != null);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        });
    }

    /**
     * 上报plugin文件加载失败
     *
     * @param context 上下文
     */
    public Observable<Boolean> reportPluginLoadFailed(Context context, String errorMsg, String errorType) {
        // Starts from the common report payload and adds the error message and type before
        // sending.
        return Observable.create(emitter -> {
            PluginReportParams pluginReportParams = getPluginReportParams(context);
            pluginReportParams.setContent(errorMsg);
            pluginReportParams.setErrorType(errorType);
            try {
                Response<?> response = getApiService(context).reportPluginLoadFail(pluginReportParams).execute();
                Log.e("sy-sdk-hotfix", "PluginDownloadManager reportPluginLoadFailed: " + response.isSuccessful());
                emitter.onNext(response != null && response.isSuccessful() && response.body() != null);
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        });
    }

    /**
     * Common report payload. The id is the last plugin id stored by handleDownloadSuccess, or an
     * empty string before any successful download.
     */
    private PluginReportParams getPluginReportParams(Context context) {
        String id = SpUtil.getSpValue(context, PluginConstant.SP_KEY_PLUGIN_RECORD_ID, "");
        PluginReportParams pluginReportParams = new PluginReportParams();
        pluginReportParams.setId(id);
        pluginReportParams.setVersionCode(BuildConfig.SDK_VERSION);
        pluginReportParams.setDeviceCode(DeviceUtil.getPluginDeviceId(context));
        pluginReportParams.setJsonBody(DeviceUtil.getGameInfo(context));
        pluginReportParams.setChannel(DeviceUtil.getChannelId(context));
        pluginReportParams.setAppkey(DeviceUtil.getAppKey(context));
        pluginReportParams.setOaid(DeviceUtil.getOaid(context));
        return pluginReportParams;
    }

    /**
     * 请求plugin版本信息
     *
     * @param context 上下文
     * @param emitter 观察者
     */
    private void requestVersion(Context context, ObservableEmitter<Boolean> emitter) {
        Log.w("sy-sdk-hotfix", "PluginDownloadManager requestVersion version:" + BuildConfig.SDK_VERSION);
        String appKey = "";
        String channel = "";
        String contractId = "";
        String pluginVersion = "";
        try {
            // If the package lookup fails, channel, contract id, app key and plugin version all
            // stay empty strings and the request is still sent.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            channel = getMetaData(bundle, PluginConstant.KEY_META_DATA_PLUGIN_CHANNEL_ID, "");
            contractId = getMetaData(bundle, PluginConstant.KEY_META_DATA_PLUGIN_CONTRACT_ID, "");
            appKey = getMetaData(bundle, PluginConstant.KEY_META_DATA_PLUGIN_APP_KEY, "");
            pluginVersion = DeviceUtil.getPluginVersion(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The SDK version from BuildConfig is sent next to the installed plugin version, so both
        // are available to the server for comparison.
        PluginUpdateParams pluginUpdateParams = new PluginUpdateParams.Builder()
                .appkey(appKey)
                .channel(channel)
                .contractGameId(contractId)
                .versionCode(BuildConfig.SDK_VERSION)
                .pluginVersionCode(pluginVersion)
                .packageName(context.getPackageName())
                .jsonBody(DeviceUtil.getGameInfo(context))
                .oaid(DeviceUtil.getOaid(context)).build();
        Log.w("sy-sdk-hotfix", "PluginUpdateParams: " + pluginUpdateParams.toString());

        LogUtils.dTag("sy-sdk-plugin", "请求plugin版本信息(requestVersion)--------PluginUpdateParams" + pluginUpdateParams.toString());
        // Continues synchronously on the same thread; every result of the version check is emitted
        // from processPluginDownloadInfo or the code it calls.
        processPluginDownloadInfo(context, emitter, pluginUpdateParams);
    }

    /**
     * @param metaData     bundle
     * @param key          key
     * @param defaultValue 默认值
     * @return 值
     */
    private String getMetaData(Bundle metaData, String key, String defaultValue) {
        // Bundle.get returns the raw typed value. Android stores numeric manifest meta-data as
        // numbers, so a value 1001 becomes the string "1001" through String.valueOf.
        Object value = metaData.get(key);
        if (value != null) {
            return String.valueOf(value);
        } else {
            return defaultValue;
        }
    }

    /**
     * 处理plugin下载流程
     *
     * @param context              上下文
     * @param emitter              观察者
     * @param pluginUpdateParams 请求参数
     */
    private void processPluginDownloadInfo(Context context, ObservableEmitter<Boolean> emitter, PluginUpdateParams pluginUpdateParams) {
        try {
            // Goes through getApiService, so a stored hotfix host applies to the version request.
            Response<PluginBaseResponse<PluginInfoResponse>> versionResponse = getApiService(context).getPluginDownloadInfo(pluginUpdateParams).execute();
            // A null response, a non-2xx status and an empty body are all treated the same way, as
            // no update available.
            if (versionResponse == null || !versionResponse.isSuccessful() || versionResponse.body() == null) {
                emitter.onNext(false);
                LogUtils.dTag("sy-sdk-plugin", "请求plugin版本信息(processPluginDownloadInfo)-------- false1= 暂无插件更新数据(response = null)");
                Log.e("sy-sdk-hotfix", "PluginDownloadManager processPluginDownloadInfo false1");
                return;
            }
            PluginInfoResponse pluginInfo = versionResponse.body().data;

            // 如果pluginInfo为空，说明没有插件更新数据
            if (pluginInfo == null) {
                emitter.onNext(false);
                LogUtils.dTag("sy-sdk-plugin", "请求plugin版本信息(processPluginDownloadInfo)-------- false2= 暂无插件更新数据(pluginInfo = null)");
                Log.e("sy-sdk-hotfix", "PluginDownloadManager processPluginDownloadInfo false2 ");
                return;
            }

            // From here on the emitter is handed along, and exactly one of the later checks or the
            // download callback emits the result.
            handlePluginInfoResponse(context, pluginInfo, emitter);
        } catch (Exception e) {
            emitter.onNext(false);
            LogUtils.dTag("sy-sdk-plugin", "请求plugin版本信息(processPluginDownloadInfo)--------processPluginDownloadInfo = false3 Exception=" + e.getMessage());
            Log.e("sy-sdk-hotfix", "PluginDownloadManager processPluginDownloadInfo false3");
            e.printStackTrace();
        }
    }

    /**
     * 处理版本信息
     *
     * @param context    上下文
     * @param pluginInfo 插件信息
     * @param emitter    观察者
     */
    private void handlePluginInfoResponse(Context context, PluginInfoResponse pluginInfo, ObservableEmitter<Boolean> emitter) {
        // 打印插件日志
        LogUtils.getConfig().setLog2FileSwitch(pluginInfo.logCollect == 1);
        // logCollect equal to 1 turns on both console and file logging for the whole process; any
        // other value turns both off, which also silences later LogUtils calls here.
        LogUtils.getConfig().setLogSwitch(pluginInfo.logCollect == 1);
        // 是否是插件是否被撤销了
        if (isPluginCancelled(context, pluginInfo)) {
            emitter.onNext(false);
            LogUtils.dTag("sy-sdk-plugin", "请求plugin版本信息(handlePluginInfoResponse)--------isPluginCancelled 撤销");
            Log.e("sy-sdk-hotfix", "PluginDownloadManager handlePluginInfoResponse 撤销");
            return;
        }
        // Reaching this line means the plugin is not cancelled, so any cancel marker left by an
        // earlier check is cleared.
        SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_CANCEL_STATUS, "");

        // 插件 id 是否合法（插件与已下载的重复）
        if (!isValidPluginId(context, pluginInfo)) {
            emitter.onNext(false);
            LogUtils.dTag("sy-sdk-plugin", "请求plugin版本信息(handlePluginInfoResponse)--------isValidPluginId 插件与已下载的重复");
            Log.e("sy-sdk-hotfix", "PluginDownloadManager handlePluginInfoResponse id非法");
            return;
        }

        // Only a non-cancelled plugin with a new, non-empty id gets this far.
        downloadPluginIfNeeded(context, pluginInfo, emitter);
    }

    /**
     * 是否是插件是否被撤销了
     *
     * @param context 上下文
     * @param pluginInfo 插件信息
     * @return 是否是插件是否被撤销了
     */
    private boolean isPluginCancelled(Context context, PluginInfoResponse pluginInfo) {
        // A cancelled plugin is never downloaded. The cancel marker is written only when a
        // download succeeded earlier (load status non-empty), so a device that never downloaded
        // the plugin stores no marker.
        if (pluginInfo.status.equals(PluginConstant.VALUE_PLUGIN_CANCEL_STATUS)) {
            String loadResult = SpUtil.getSpValue(context, PluginConstant.SP_KEY_PLUGIN_NETWORK_LOAD_STATUS, "");
            if (!TextUtils.isEmpty(loadResult)) {
                SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_CANCEL_STATUS, PluginConstant.VALUE_PLUGIN_CANCEL_STATUS);
            }
            return true;
        }
        return false;
    }

    /**
     * 插件 id 是否合法（插件与已下载的重复）
     */
    private boolean isValidPluginId(Context context, PluginInfoResponse pluginInfo) {
        String newId = pluginInfo.id;
        String oldId = SpUtil.getSpValue(context, PluginConstant.SP_KEY_PLUGIN_RECORD_ID, "");
        LogUtils.dTag("sy-sdk-plugin", "请求plugin版本信息(isValidPluginId)--------newId =" + newId + "------oldId" + oldId);
        // Example: newId "13" with oldId "12" gives true and a download; newId "12" with oldId
        // "12" gives false; an empty newId gives false. On the first run oldId is empty, so any
        // non-empty newId passes.
        return !TextUtils.isEmpty(newId) && !newId.equals(oldId);
    }


    /**
     * 判断是否下载文件，并处理下载逻辑
     */
    private void downloadPluginIfNeeded(Context context, PluginInfoResponse pluginInfo, ObservableEmitter<Boolean> emitter) {
        // Without a URL there is nothing to fetch, so the result is false and no request is made.
        if (TextUtils.isEmpty(pluginInfo.url)) {
            emitter.onNext(false);
            LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(downloadPluginIfNeeded)--------pluginInfo.url url为空");
            Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadPluginIfNeeded url为空");
            return;
        }
        // The subscription is not kept; the download runs on the io scheduler and the emitter
        // receives its value later from that thread, once on success and once on error.
        downloadFile(context, pluginInfo)
                .subscribe(state -> {
                    handleDownloadSuccess(context, state, pluginInfo.id, emitter);
                }, error -> {
                    emitter.onNext(false);
                    LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(downloadPluginIfNeeded) downloadFile error:" + error.getMessage());
                    Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadPluginIfNeeded downloadFile error:" + error.getMessage());
                    error.printStackTrace();
                });
    }

    /**
     * 处理下载成功
     *
     * @param context     上下文
     * @param state       下载状态
     * @param newPluginId 新插件id
     * @param emitter     观察者
     */
    private void handleDownloadSuccess(Context context, Boolean state, String newPluginId, ObservableEmitter<Boolean> emitter) {
        LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(handleDownloadSuccess) downloadFile state:" + state);
        Log.e("sy-sdk-hotfix", "PluginDownloadManager handleDownloadSuccess success:" + state);
        // The id and status are saved only when the verified file is in place; a failed download
        // keeps the old id, so the next check sees the same new id as valid and tries again.
        if (state) {
            // The id is stored before the report is built, so getPluginReportParams sends the id
            // of the plugin just downloaded.
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_RECORD_ID, newPluginId);
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_NETWORK_LOAD_STATUS, PluginConstant.VALUE_PLUGIN_DOWNLOAD_SUCCESS_STATUS);
            // Fire-and-forget report on the io scheduler; its result is not used for the value
            // emitted below.
            reportPluginDownloadStatus(context).subscribeOn(Schedulers.io())
                    .subscribe(downloadState ->
                            downloadState.booleanValue());
        }
        // The download result is passed on whether it succeeded or not.
        emitter.onNext(state);
    }


    /**
     * 下载文件，校验通过才放到插件路径
     */
    private Single<Boolean> downloadFile(Context context, PluginInfoResponse pluginInfo) {
        String fileUrl = pluginInfo.url;
        return Single.fromCallable(() -> {
            try {
                LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(downloadFile)--------pluginInfo.url = " + fileUrl);
                // The full download URL is handed to the default service; the host override is not
                // used for the file itself.
                Response<ResponseBody> response = mApiService.downloadFile(fileUrl).execute();
                if (!response.isSuccessful()) {
                    LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(downloadFile)  downloadFile failed: " + response.message());
                    Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile failed: " + response.message());
                    return false;
                }

                ResponseBody body = response.body();
                if (body == null) {
                    LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(downloadFile)  downloadFile failed: body is null");
                    Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile failed: body is null");
                    return false;
                }

                // mkdir creates only the last directory level, not missing parents.
                File pluginDir = new File(SdkPluginPath.getApkPluginPath(context));
                if (!pluginDir.exists()) {
                    pluginDir.mkdir();
                }

                // Writing to a timestamped temp name keeps partial data away from the live plugin
                // file, so a failed or interrupted download never leaves a truncated file under
                // the final name.
                String tempFileName = "temp_plugin_" + System.currentTimeMillis();
                File tempFile = new File(pluginDir, tempFileName);
                File finalFile = new File(pluginDir, SdkPluginPath.Plugin_APK_NAME);

                if (tempFile.exists()) {
                    tempFile.delete();
                }

                // contentLength is -1 when the server sent no length, which the completeness check
                // below accepts.
                long totalSize = body.contentLength();
                long downloadedSize = 0;

                try (InputStream inputStream = body.byteStream();
                     FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        downloadedSize += bytesRead;
                        // Progress example: 2048 of 8192 bytes gives 2048*100/8192 = 25%.
                        // Multiplying before dividing keeps integer precision, and long arithmetic
                        // avoids overflow on large files.
                        LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(downloadFile)  downloadFile progress->" + (int) ((downloadedSize * 100) / totalSize) + "%");
                        Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile progress->" + (int) ((downloadedSize * 100) / totalSize) + "%");
                    }

                    outputStream.flush();
                    // Forces the written bytes to storage before verification and rename, so the
                    // renamed file is not left with unwritten data after a crash.
                    outputStream.getFD().sync();
                }

                // -1: the server sent no length (chunked), so the stream's end is the whole file
                if (totalSize == -1 || downloadedSize == totalSize) {
                    // 校验未通过的包不放到插件路径，也就不会被解压
                    if (!PluginPackageVerifier.verifyNetworkPackage(tempFile, pluginInfo.sha256, pluginInfo.signature,
                            DeviceUtil.getPluginPublicKey(context))) {
                        // A rejected package is deleted, never reaches the plugin path, and is
                        // reported as a load failure through PluginHelper before returning false.
                        tempFile.delete();
                        LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(downloadFile) 插件包校验失败 id=" + pluginInfo.id);
                        PluginHelper.reportPluginLoadFailed(context, "插件包校验失败 id=" + pluginInfo.id, PluginConstant.VALUE_PLUGIN_LOAD_FAILED_REPORT_STATUS);
                        return false;
                    }
                    // The outcome of renameTo onto an existing file depends on the platform, so
                    // the old file is removed first; between this delete and the rename no plugin
                    // file exists.
                    if (finalFile.exists()) {
                        finalFile.delete();
                    }

                    if (tempFile.renameTo(finalFile)) {
                        LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(downloadFile) 下载重命名成功");
                        Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile renameTo success");
                        return true;
                    } else {
                        // The old plugin file was already deleted above, so after a failed rename
                        // no plugin file remains in the directory.
                        tempFile.delete();
                        LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(downloadFile) 下载重命名失败");
                        Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile Failed to rename file");
                        return false;
                    }
                } else {
                    // Reached when the byte count differs from the declared length, for example a
                    // connection that ended after 6000 of 8192 bytes; the partial temp file is
                    // discarded.
                    tempFile.delete();
                    LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(downloadFile) 下载文件完整");
                    Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile incomplete");
                    return false;
                }
            } catch (Exception e) {
                // Every exception inside the callable, including write and verify failures,
                // becomes false, so the Single succeeds with false rather than erroring for these
                // cases.
                LogUtils.dTag("sy-sdk-plugin", "下载plugin文件(downloadFile) 下载文件异常：" + e.getMessage());
                Log.e("sy-sdk-hotfix", "PluginDownloadManager downloadFile Exception: " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * 获取域名
     */
    private Map<String, String> getBusinessHost(Context context) {
        // The host list is a JSON object of string keys to string values, stored under a fixed key
        // in this preferences file.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PluginPlatformConfig.PREF_BUSINESS_NAME, Context.MODE_PRIVATE);
        String businessHost = sharedPreferences.getString(PluginPlatformConfig.KEY_BUSINESS_LIST, "");
        if (!TextUtils.isEmpty(businessHost)) {
            try {
                LogUtils.dTag("sy-sdk-plugin", "获取域名(getBusinessHost) getBusinessHost");
                // The anonymous TypeToken subclass keeps the generic Map<String, String> type,
                // which Gson needs to deserialize into that map.
                Type type = new TypeToken<Map<String, String>>() {
                }.getType();
                return new Gson().fromJson(businessHost, type);
            } catch (Exception e) {
                LogUtils.dTag("sy-sdk-plugin", "获取域名(getBusinessHost) getBusinessHost：Error" + e.getMessage());
                Log.e("sy-sdk-hotfix", "PluginDownloadManager getBusinessHost: Error " + e.getMessage());
            }
        }
        LogUtils.dTag("sy-sdk-plugin", "获取域名(getBusinessHost) getBusinessHost：Empty");
        Log.e("sy-sdk-hotfix", "PluginDownloadManager getBusinessHost: Empty");
        // Missing, empty or unparsable data all give an empty map, so getApiService falls back to
        // the default service.
        return new HashMap<>();
    }
}
