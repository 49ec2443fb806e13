/*
 * Keeps a caller-supplied map from WebEventType to server feature config in step with a remote
 * endpoint, backed by a SharedPreferences cache. startPolling fills the map from the cache, then
 * fetchConfig sends a request. When an auto request completes, whether it succeeded or failed, the
 * next fetchConfig is scheduled on the executor after refreshSecond seconds, so the timer chains
 * itself instead of running at a fixed rate. isPolling gates the chain: stopPolling clears it and
 * cancels the pending future. refreshOnce runs the same request without scheduling anything.
 */
package com.torritor.sy.sdk.core.config;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.ClientPrepareConfigReq;
import com.torritor.sy.sdk.core.http.entity.ClientPrepareConfigResp;
import com.torritor.sy.sdk.core.web.common.entity.WebEventType;
import com.plugin.sy.base.core.model.RoleMessage;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;

/**
 * 客户端配置轮询管理器
 * 定期从服务器拉取最新配置，内部维护配置状态
 * 采用无循环式定时任务调度：每次完成后根据刷新间隔动态调整下次执行时间
 *
 * <p>使用方式：</p>
 * <ul>
 *   <li>{@link #startPolling()} 启动后自动定时更新，首次从缓存加载兜底</li>
 *   <li>{@link #stopPolling()} 停止轮询</li>
 *   <li>{@link #refreshOnce(RefreshCallback)} 手动触发一次刷新</li>
 *   <li>{@link #loadFromCacheIfEmpty()} 内存为空时仅从缓存加载</li>
 * </ul>
 */
public class ClientPrepareConfigPolling {

    private static final String TAG = "sy-config-polling";
    /**
     * Name handed to sp() to pick the cache store; its keys are WebEventType names and its values
     * are Gson JSON of each Feature.
     */
    private static final String KEY_SP_WEB_COMMON_CONFIG = "sp_config_polling";

    /** 默认刷新间隔：1天 = 86400秒 */
    private static final int DEFAULT_REFRESH_SECOND = 86400;

    /** 最小轮询间隔：60秒 */
    private static final int MIN_REFRESH_SECOND = 60;

    private final UtilFactory utilFactory;
    private final ScheduledExecutorService scheduledExecutorService;
    /**
     * Owned by the caller and changed in place here (put and remove), so every other holder of the
     * map sees each refresh.
     */
    private final ConcurrentHashMap<WebEventType, ClientPrepareConfigResp.Feature> webPrepareConfig;

    /** 轮询状态标记：使用 AtomicBoolean 保证线程安全 */
    private final AtomicBoolean isPolling = new AtomicBoolean(false);

    /** 当前调度的任务，用于支持取消操作 */
    private volatile ScheduledFuture<?> scheduledFuture;

    /** 刷新间隔（秒），使用 AtomicInteger 保证线程安全 */
    private final AtomicInteger refreshSecond = new AtomicInteger(DEFAULT_REFRESH_SECOND);

    /**
     * Only stores dependencies and takes the shared scheduler from the factory; nothing is loaded
     * or requested until startPolling or refreshOnce is called.
     */
    public ClientPrepareConfigPolling(UtilFactory utilFactory,
                                       ConcurrentHashMap<WebEventType, ClientPrepareConfigResp.Feature> webPrepareConfig) {
        this.utilFactory = utilFactory;
        this.webPrepareConfig = webPrepareConfig;
        this.scheduledExecutorService = utilFactory.async().getScheduled();
    }

    /**
     * 启动配置轮询（首次从缓存加载兜底，然后异步拉取最新配置）
     * 启动后自动定时刷新，直到调用 {@link #stopPolling()} 停止
     */
    public void startPolling() {
        Log.i(TAG, "startPolling");
        // The compare-and-set makes a second start a no-op, so only one self-scheduling chain can
        // exist at a time.
        if (isPolling.compareAndSet(false, true)) {
            // The cache is read synchronously before the request goes out, so the map has entries
            // while the asynchronous fetch is still pending.
            loadFromCache();
            fetchConfig();
        } else {
            Log.d(TAG, "startPolling: 轮询已在运行中");
        }
    }

    /**
     * 内存中无配置时从缓存加载配置（不发起网络请求）
     */
    public void loadFromCacheIfEmpty() {
        // Only an empty map triggers a load; existing entries are never merged with or replaced by
        // cached ones here.
        if (webPrepareConfig.isEmpty()) {
            loadFromCache();
        }
    }

    /**
     * 从 SharedPreferences 缓存加载配置到内存
     */
    private void loadFromCache() {
        try {
            SharedPreferences sp = getConfigSp();
            Map<String, ?> allEntries = sp.getAll();
            if (allEntries == null || allEntries.isEmpty()) {
                Log.d(TAG, "loadFromCache: 缓存为空");
                return;
            }
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                String eventType = entry.getKey();
                Object value = entry.getValue();
                // Non-string and empty values are skipped. A key that matches no enum constant
                // makes valueOf throw IllegalArgumentException, and that entry alone is logged and
                // dropped.
                if (!(value instanceof String)) continue;
                String jsonConfig = (String) value;
                if (TextUtils.isEmpty(jsonConfig)) continue;
                try {
                    WebEventType type = WebEventType.valueOf(eventType);
                    ClientPrepareConfigResp.Feature config = utilFactory.gson().from(
                            jsonConfig, ClientPrepareConfigResp.Feature.class);
                    if (config != null) {
                        // Entries are merged with put, so map entries that are not in the cache
                        // stay.
                        webPrepareConfig.put(type, config);
                    }
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "loadFromCache: Unknown event type: " + eventType);
                } catch (Exception e) {
                    Log.e(TAG, "loadFromCache: 解析缓存失败: " + eventType + ", error: " + e.getMessage());
                }
            }
            // Reports the size of the whole map, not the number of entries read in this call.
            Log.i(TAG, "loadFromCache: 从缓存加载了 " + webPrepareConfig.size() + " 条配置");
        } catch (Exception e) {
            Log.e(TAG, "loadFromCache: 加载缓存异常: " + e.getMessage());
        }
    }

    /**
     * 获取配置 SharedPreferences
     */
    private SharedPreferences getConfigSp() {
        return SyGlobalUtils.syUtil().activity().sp(KEY_SP_WEB_COMMON_CONFIG);
    }

    /**
     * 停止配置轮询
     */
    public void stopPolling() {
        // Acts only while running, so repeated stops are harmless.
        if (isPolling.compareAndSet(true, false)) {
            Log.d(TAG, "stopPolling: 停止配置轮询");
            cancelScheduledTask();
        }
    }

    /**
     * 取消当前调度的定时任务
     */
    private void cancelScheduledTask() {
        // Reads the volatile field once so the check and the cancel apply to the same future;
        // cancel(false) lets a fetch that has already started finish.
        ScheduledFuture<?> future = scheduledFuture;
        if (future != null && !future.isDone()) {
            future.cancel(false);
            scheduledFuture = null;
        }
    }

    /**
     * 调度下一次刷新任务
     *
     * @param delaySeconds 延迟时间（秒）
     */
    private void scheduleNextFetch(int delaySeconds) {
        // If polling was stopped while a request was in flight, the chain ends here with nothing
        // queued.
        if (!isPolling.get()) {
            return;
        }

        // Keeps at most one pending fetch, even if this method is reached twice.
        cancelScheduledTask();

        // The delay counts from when the response arrives, not from when the request started. For
        // example, a response with refreshSecond 300 means the next request goes out about 300
        // seconds after that response.
        scheduledFuture = scheduledExecutorService.schedule(
                this::fetchConfig,
                delaySeconds,
                TimeUnit.SECONDS
        );

        Log.d(TAG, "scheduleNextFetch: 下次刷新将在 " + delaySeconds + " 秒后执行");
    }

    /**
     * 从服务器拉取最新配置
     * 请求完成后根据服务器返回的刷新间隔，调度下一次自动刷新
     */
    private void fetchConfig() {
        // A scheduled run that fires after stopPolling exits here without sending a request.
        if (!isPolling.get()) {
            return;
        }
        requestConfig(true, null);
    }

    /**
     * 触发一次立即刷新（不调度下次刷新）
     *
     * @param callback 刷新回调，可为 null
     */
    public void refreshOnce(RefreshCallback callback) {
        // Ignores isPolling. A successful response still updates refreshSecond and the map, which
        // later scheduled runs then use.
        requestConfig(false, callback);
    }

    /**
     * 请求配置接口
     *
     * @param autoScheduleNext 是否在请求完成后自动调度下一次刷新
     * @param callback         刷新回调，可为 null
     */
    private void requestConfig(boolean autoScheduleNext, RefreshCallback callback) {
        // If the app key is not an integer, the catch below reports failure and returns before any
        // scheduling, so no next fetch is queued on that path.
        String appkey = utilFactory.base().appKey();
        ClientPrepareConfigReq req = new ClientPrepareConfigReq();
        RoleMessage roleMessage = SyGlobalUtils.event().getRoleMessage();
        try {
            req.setAppkey(Integer.parseInt(appkey));
            if (utilFactory.config().getUserId() != null) {
                req.setUser_id(utilFactory.config().getUserId());
            }
            if (roleMessage != null && roleMessage.getRoleId() != null) {
                req.setRole_id(roleMessage.getRoleId());
            }
        } catch (Exception e) {
            Log.e(TAG, "fetchConfig: 解析失败");
            notifyRefreshFailure(callback);
            return;
        }

        utilFactory.http().sy()
                .clientPrepareConfig(req)
                .enqueue(new EntityCallback<SyResp<ClientPrepareConfigResp>>() {
                    @Override
                    public void onResponse(SyResp<ClientPrepareConfigResp> response) {
                        // Success requires ret == 1, non-null content, and processConfigResponse
                        // returning true, which in turn depends on the cache commit.
                        boolean success = false;
                        try {
                            if (response != null && response.getRet() == 1) {
                                ClientPrepareConfigResp data = response.getContent();
                                if (data != null) {
                                    success = processConfigResponse(data);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "fetchConfig: onResponse: " + e.getMessage());
                        } finally {
                            // Because this runs in finally, the callback and the rescheduling
                            // still happen if processing throws.
                            if (success) {
                                notifyRefreshSuccess(callback);
                            } else {
                                notifyRefreshFailure(callback);
                            }
                            if (autoScheduleNext) {
                                // Reads the interval after processing, so a value the server just
                                // sent already applies to this delay.
                                scheduleNextFetch(refreshSecond.get());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SyResp<ClientPrepareConfigResp>> call, Throwable t) {
                        super.onFailure(call, t);
                        Log.e(TAG, "fetchConfig onFailure: " + t.getMessage());
                        // A network failure reports failure and keeps polling at the current
                        // interval.
                        notifyRefreshFailure(callback);
                        if (autoScheduleNext) {
                            scheduleNextFetch(refreshSecond.get());
                        }
                    }
                });
    }

    /**
     * 处理配置响应，更新内存状态并覆盖写入缓存
     *
     * @return true 表示处理成功，false 表示处理失败
     */
    private boolean processConfigResponse(ClientPrepareConfigResp data) {
        int newRefreshSecond = data.getRefreshSecond();
        // Values below 60, including 0 or negative ones, keep the previous interval. For example,
        // 30 leaves 86400 unchanged, and 120 sets 120.
        if (newRefreshSecond >= MIN_REFRESH_SECOND) {
            refreshSecond.set(newRefreshSecond);
            Log.d(TAG, "processConfigResponse: 更新刷新间隔为 " + newRefreshSecond + " 秒");
        }

        // Collects the names of accepted features; these names decide both which map entries to
        // prune and what gets cached.
        Set<String> events = new HashSet<>();

        if (data.getFeatures() != null) {
            data.getFeatures().forEach(feature -> {
                try {
                    // Unknown event names are logged and skipped. Repeated events overwrite each
                    // other, so the last one in the list wins.
                    WebEventType type = WebEventType.valueOf(feature.getEvent());
                    webPrepareConfig.put(type, feature);
                    events.add(type.name());
                } catch (Exception e) {
                    Log.e(TAG, "Unknown event type: " + feature.getEvent());
                }
            });
        }

        // Any map entry the response did not list, including entries that came from the cache, is
        // treated as expired. A null or empty feature list therefore empties the map.
        Set<WebEventType> expiredEvents = new HashSet<>();
        for (WebEventType existingType
                : ((AbstractMap<WebEventType, ClientPrepareConfigResp.Feature>) webPrepareConfig).keySet()) {
            if (!events.contains(existingType.name())) {
                expiredEvents.add(existingType);
            }
        }

        for (WebEventType expiredType : expiredEvents) {
            webPrepareConfig.remove(expiredType);
            Log.d(TAG, "processConfigResponse: 移除内存中过期配置: " + expiredType.name());
        }

        boolean saveSuccess = saveToCacheOverwrite(events);
        Log.i(TAG, "processConfigResponse: 配置更新完成，共 " + webPrepareConfig.size() + " 条配置");
        // The result reflects only the cache write; the map has already been updated even when
        // this is false.
        return saveSuccess;
    }

    /**
     * 覆盖写入缓存
     */
    private boolean saveToCacheOverwrite(Set<String> validEventTypes) {
        try {
            SharedPreferences.Editor editor = getConfigSp().edit();
            // Clearing first and then writing in one commit leaves the cache holding exactly the
            // current valid events, with stale keys gone.
            editor.clear();
            for (String eventType : validEventTypes) {
                try {
                    // Re-reads each config from the map rather than from the response, so what is
                    // stored matches the map after pruning.
                    WebEventType type = WebEventType.valueOf(eventType);
                    ClientPrepareConfigResp.Feature config = webPrepareConfig.get(type);
                    if (config != null) {
                        String jsonConfig = utilFactory.gson().toJson(config);
                        editor.putString(eventType, jsonConfig);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "saveToCacheOverwrite: 保存配置失败: " + eventType + ", error: " + e.getMessage());
                }
            }
            // commit writes synchronously on the thread that delivered the response and returns
            // whether the write succeeded.
            boolean result = editor.commit();
            // Logs the size of the requested set, which can exceed the number of entries actually
            // written.
            Log.d(TAG, "saveToCacheOverwrite: 缓存覆盖更新完成，共 " + validEventTypes.size() + " 条配置");
            return result;
        } catch (Exception e) {
            Log.e(TAG, "saveToCacheOverwrite: 保存缓存异常: " + e.getMessage());
            return false;
        }
    }

    /**
     * 通知刷新成功
     */
    private void notifyRefreshSuccess(RefreshCallback callback) {
        // A null callback is ignored; each request calls exactly one of the two notify methods.
        if (callback != null) callback.onSuccess();
    }

    /**
     * 通知刷新失败
     */
    private void notifyRefreshFailure(RefreshCallback callback) {
        if (callback != null) callback.onFailure();
    }

    /**
     * 获取当前刷新间隔（秒）
     *
     * @return 当前刷新间隔秒数
     */
    public int getRefreshSecond() {
        // Stays 86400 until a response carries a value of 60 or more.
        return refreshSecond.get();
    }

    /**
     * 检查轮询是否正在运行
     *
     * @return true 表示正在运行
     */
    public boolean isPolling() {
        return isPolling.get();
    }

    /**
     * 刷新回调接口
     */
    public interface RefreshCallback {
        /**
         * Called once per request, from the response handler, or directly inside requestConfig
         * when the request cannot be built.
         */
        void onSuccess();
        void onFailure();
    }
}
