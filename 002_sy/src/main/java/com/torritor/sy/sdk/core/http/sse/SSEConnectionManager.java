/*
 * Keeps one long-lived server-sent-events stream open for the logged-in user. It acts on business
 * messages from that stream, and on Activity lifecycle callbacks that track whether any screen is
 * visible. connection() builds a signed URL and opens an OkHttp EventSource. The listener hops to
 * the UI thread, where data events either restart a randomized heartbeat timeout or pass through
 * validation, trace-id de-duplication, dispatch by event name and finally a signed ACK request.
 * Failures, including heartbeat timeouts, set the state to FAILED and schedule retries with
 * exponential backoff while the app is in the foreground; returning to the foreground after a
 * background period reconnects a DISCONNECTED or FAILED stream. sseCancel() tears everything down
 * and marks the next failure as user-initiated so it is not retried.
 */
package com.torritor.sy.sdk.core.http.sse;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ThreadUtils;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.ClientPrepareConfigPolling;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.SyImBusinessMsgAckReq;
import com.torritor.sy.sdk.core.listener.SyUtil;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.host.BusinessHostUtil;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.sse.EventSource;
import okhttp3.sse.EventSourceListener;
import okhttp3.sse.EventSources;

import retrofit2.Call;

/**
 * SSE连接管理器
 *
 */
public class SSEConnectionManager implements Application.ActivityLifecycleCallbacks {

    // 初始延迟20秒，最大延迟5分钟
    private static final long INITIAL_RETRY_DELAY = 20000L;
    private static final long MAX_RETRY_DELAY = 60 * 5 * 1000L;
    private static final int MAX_RETRY_COUNT = 100;
    private static final long BACKGROUND_CHECK_DELAY = 1000L;
    private static final String TAG = "sy-sse";
    private static final int MAX_RETRY_COUNT_BACKGROUND = 10;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile SSEConnectionManager instance;
    /**
     * Resolved once when the class loads, so SyGlobalUtils must already be configured by then;
     * getBaseURL falls back to it only when the business-host map has no IM entry.
     */
    public static final String IM_SERVER = SyGlobalUtils.syUtil().config().webUrl().getHost(ReqServer.IM_SERVER);
    // 心跳检测超时时间范围：100秒到150秒
    private static final int MIN_HEARTBEAT_TIMEOUT = 1000 * 100;
    private static final int MAX_HEARTBEAT_TIMEOUT = 1000 * 150;
    /**
     * Set by sseCancel before it cancels the stream and cleared by connection(), so a failure
     * callback that arrives in between is ignored instead of scheduling a retry.
     */
    private volatile boolean isUserInitiatedDisconnect = false;
    /**
     * Consecutive failed attempts; it picks the backoff exponent and is reset on a successful
     * open, by sseCancel, on a foreground return and after the retry limit is reached.
     */
    private int retryCount = 0;
    private OkHttpClient okHttpClient;
    private EventSource eventSource;
    /**
     * Entries are "className@hashCode" of started but not yet stopped activities; an empty set is
     * the test for being in the background.
     */
    private final Set<String> visibleActivities = ConcurrentHashMap.newKeySet();
    /**
     * Trace ids whose handling has begun but whose ACK or retry path has not finished; an entry is
     * added in handleBusinessMessage and removed only through finishProcessingTrace.
     */
    private final Set<String> processingTraceIds = ConcurrentHashMap.newKeySet();
    /**
     * Starts false, so handleAppForeground reconnects only after handleAppBackground has first set
     * it.
     */
    private boolean isAppInBackground = false;
    private ConnectionState connectionState = ConnectionState.DISCONNECTED;
    /**
     * Created lazily and replaced whenever it has been shut down, because sseCancel always shuts
     * it down.
     */
    private ScheduledExecutorService scheduledExecutorService;
    // 心跳检测相关
    private Handler heartbeatHandler;
    /**
     * Kept in a field so stopHeartbeatTimer can remove exactly the pending timeout before a new
     * one is posted.
     */
    private Runnable heartbeatTimeoutTask;

    /**
     * 连接状态枚举
     */
    private enum ConnectionState {
        DISCONNECTED,    // 未连接
        CONNECTING,      // 连接中
        CONNECTED,       // 已连接
        FAILED          // 连接失败
    }

    /**
     * Runs once through getInstance: it builds the HTTP client and registers this object for all
     * Activity callbacks of the application.
     */
    private SSEConnectionManager() {
        initClient();
        registerAppLifecycleListener();
    }

    private ScheduledExecutorService getScheduledExecutorService() {
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {

            // One daemon thread is enough because it only runs delayed connection() calls, and
            // being a daemon it does not keep the process alive.
            scheduledExecutorService = Executors.newScheduledThreadPool(1, r -> {
                Thread thread = new Thread(r, "SSE-Connection-Thread");
                thread.setDaemon(true);
                return thread;
            });
        }
        return scheduledExecutorService;
    }

    /**
     * sseCancel shuts the executor down, possibly blocking the caller for up to 5 seconds, so
     * getScheduledExecutorService then builds a new one; connection() later runs on that
     * executor's thread and clears the user-initiated flag that sseCancel set.
     */
    public void connectionWithFixedDelay(long delay, TimeUnit timeUnit) {
        sseCancel();
        getScheduledExecutorService()
                .schedule(this::connection, delay, timeUnit);
    }


    /**
     * The first check skips locking once the instance exists; the second check inside the lock
     * stops two racing threads from both constructing it.
     */
    public static SSEConnectionManager getInstance() {
        if (instance == null) {
            synchronized (SSEConnectionManager.class) {
                if (instance == null) {
                    instance = new SSEConnectionManager();
                }
            }
        }
        return instance;
    }

    private OkHttpClient initClient() {
        // Every call resets the state to DISCONNECTED, both from the constructor and when
        // ensureClient rebuilds the client.
        updateConnectionState(ConnectionState.DISCONNECTED);

        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)           // 连接超时30秒
                .readTimeout(0, TimeUnit.SECONDS)               // SSE需要长连接，禁用读取超时
                .writeTimeout(30, TimeUnit.SECONDS)             // 写入超时30秒
                .connectionPool(new ConnectionPool(5, 5, TimeUnit.MINUTES)) // 连接池：5个连接，5分钟保持
                .build();

        return okHttpClient;
    }

    private OkHttpClient ensureClient() {
        // A client whose dispatcher executor has been shut down cannot run new calls, so it is
        // rebuilt instead of reused.
        if (okHttpClient == null || okHttpClient.dispatcher().executorService().isShutdown()) {
            okHttpClient = initClient();
        }
        return okHttpClient;
    }


    private void registerAppLifecycleListener() {
        try {
            SyGlobalUtils.syUtil().application().registerActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            Log.w(TAG, "注册应用生命周期监听失败", e);
        }
    }

    public void updateConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    /**
     * 拼接完整的SSE连接地址
     */
    private String buildSSEUrl(Map<String, Object> sseConnectParams) {
        try {
            // 构建SSE连接URL，包含必要的参数
            StringBuilder urlBuilder = new StringBuilder(getBaseURL());
            // Parameters are appended in a fixed order whatever the HashMap's iteration order;
            // with every key present the result ends with "...&connectType=1&sign=<md5>", so no
            // trailing '&' remains.
            urlBuilder.append("sse/stream").append("?");
            if (sseConnectParams.containsKey("sendMode")) {
                urlBuilder.append("sendMode=").append(sseConnectParams.get("sendMode")).append("&");
            }
            if (sseConnectParams.containsKey("type")) {
                urlBuilder.append("type=").append(sseConnectParams.get("type")).append("&");
            }
            if (sseConnectParams.containsKey("userId")) {
                urlBuilder.append("userId=").append(sseConnectParams.get("userId")).append("&");
            }
            if (sseConnectParams.containsKey("appkey")) {
                urlBuilder.append("appkey=").append(sseConnectParams.get("appkey")).append("&");
            }
            if (sseConnectParams.containsKey("token")) {
                urlBuilder.append("token=").append(sseConnectParams.get("token")).append("&");
            }
            if (sseConnectParams.containsKey("connectType")) {
                urlBuilder.append("connectType=").append(sseConnectParams.get("connectType")).append("&");
            }
            if (sseConnectParams.containsKey("sign")) {
                urlBuilder.append("sign=").append(sseConnectParams.get("sign"));
            } else {
                // Only reached when no sign is present, to drop the '&' left by the last appended
                // parameter.
                if (urlBuilder.charAt(urlBuilder.length() - 1) == '&') {
                    urlBuilder.deleteCharAt(urlBuilder.length() - 1);
                }
            }
            return urlBuilder.toString();
        } catch (Exception e) {
            // Any exception, including the RuntimeException from getBaseURL when no host is
            // configured, ends here and returns null, which connection() treats as a failure.
            Log.d(TAG, "buildSSEUrl: ");
        }
        return null;
    }

    /**
     * 获取基础URL
     */
    private String getBaseURL() {
        String baseUrl = "";
        SyUtil util = SyGlobalUtils.syUtil();
        if (util != null) {
            // The business-host map is consulted first; its key is the enum name in lower case, so
            // for IM_SERVER the lookup key is "im_server".
            Map<String, String> map = BusinessHostUtil.getBusinessHost(util);
            if (TextUtils.isEmpty(baseUrl) && map != null && !map.isEmpty()) {
                baseUrl = map.get(ReqServer.IM_SERVER.name().toLowerCase());
                Log.d(TAG, "getBaseURL: " + ReqServer.IM_SERVER + " " + baseUrl);
            }
        }
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = IM_SERVER;
        }
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("未设置HOST： " + ReqServer.IM_SERVER.name());
        }
        // A trailing slash is added only when missing, so "sse/stream" is always joined as a path
        // segment.
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }


    /**
     * 连接到SSE服务器
     */
    public void connection() {
        Log.d(TAG, "connection: 开始连接SSE");
        // Cleared at the start of every attempt so that a failure of this new stream goes into
        // retry handling again.
        isUserInitiatedDisconnect = false;
        SyUserInfo userInfo = SyGlobalUtils.config().getUserInfo();
        // Returning here leaves the state unchanged, so a later call after login can still
        // connect.
        if (userInfo == null) {
            Log.d(TAG, "用户信息为null，登录后重试");
            return;
        }
        // Guards against a second stream: CONNECTING is set before the request is sent, so
        // overlapping calls from retries, the foreground handler or the scheduler are refused.
        if (connectionState == ConnectionState.CONNECTING || connectionState == ConnectionState.CONNECTED) {
            Log.d(TAG, "请勿重复连接");
            return;
        }
        // FAILED and DISCONNECTED both allow a new attempt; this call moves to CONNECTING until
        // onOpen or a failure path changes it.
        updateConnectionState(ConnectionState.CONNECTING);
        try {
            String userIdStr = String.valueOf(userInfo.getUserId());
            String appkey = SyGlobalUtils.syUtil().appKey();
            String token = userInfo.getAccessToken();
            Map<String, Object> sseConnectParams = new HashMap<>();
            sseConnectParams.put("sendMode", "sse");
            sseConnectParams.put("type", "android");
            sseConnectParams.put("userId", userIdStr);
            sseConnectParams.put("appkey", appkey);
            sseConnectParams.put("token", token);
            sseConnectParams.put("connectType", "1");
            // The signature is computed over the six entries put above, before "sign" itself is
            // added to the map.
            sseConnectParams.put("sign", Utils.generateSignMD5(sseConnectParams));
            String sseUrl = buildSSEUrl(sseConnectParams);
            Log.d(TAG, "connection: " + userIdStr);
            if (TextUtils.isEmpty(sseUrl)) {
                Log.d(TAG, "connection: sseUrl = null");
                // Not left CONNECTING, so a later attempt may connect
                updateConnectionState(ConnectionState.FAILED);
                return;
            }
            // The factory reuses the shared client, whose read timeout of zero keeps the stream
            // open while it is idle.
            EventSource.Factory factory = EventSources.createFactory(ensureClient());
            Request request = new Request.Builder()
                    .url(sseUrl)
                    .build();


            // OkHttp invokes these callbacks on its own threads; onOpen, onEvent and onFailure
            // move their work to the UI thread, where the heartbeat Handler and the retry Handler
            // also run.
            eventSource = factory.newEventSource(request, new EventSourceListener() {
                @Override
                public void onOpen(EventSource eventSource, Response response) {
                    Log.d(TAG, "SSE连接成功");
                    ThreadUtils.runOnUiThread(() -> {
                        try {
                            // A successful open restarts the backoff sequence at the 20-second
                            // base for the next failure.
                            retryCount = 0;
                            updateConnectionState(ConnectionState.CONNECTED);
                            // 启动心跳检测计时器
                            startHeartbeatTimer();
                            // The response is serialized only to log it; any exception here is
                            // caught so the state and heartbeat set just above stay in effect.
                            String text = SyGlobalUtils.syUtil().gson().toJson(response);
                            Log.d(TAG, "响应JSON: " + text);
                        } catch (Exception e) {
                            Log.d(TAG, "onOpen: e =" + e.getMessage());
                        }
                    });
                }

                @Override
                public void onEvent(EventSource eventSource, String id, String type, String data) {
                    Log.d(TAG, "接收数据: id=" + id + ", type=" + type + ", data=" + data);
                    ThreadUtils.runOnUiThread(() -> {
                        dealWithData(eventSource, id, type, data);
                    });
                }

                @Override
                public void onFailure(EventSource eventSource, Throwable t, Response response) {
                    ThreadUtils.runOnUiThread(() -> {
                        try {
                            // 停止心跳检测计时器
                            stopHeartbeatTimer();
                            Log.w(TAG, "SSE连接异常断开", t);
                            // Only the first failure after sseCancel is treated as intentional,
                            // because the flag is reset right after it is consumed.
                            if (isUserInitiatedDisconnect) {
                                Log.d(TAG, "onFailure: 用户主动断开SSE连接");
                                isUserInitiatedDisconnect = false; // 重置标志
                            } else {
                                // 处理异常断开
                                handleAbnormalDisconnection(t, response);
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "onFailure: e = " + e.getMessage());
                        }
                    });
                }

                @Override
                public void onClosed(EventSource eventSource) {
                    // 停止心跳检测计时器
                    stopHeartbeatTimer();
                    Log.d(TAG, "SSE连接已关闭");
                    // onClosed runs on the OkHttp thread without a UI hop and schedules no retry;
                    // DISCONNECTED lets the next connection() call or a return to the foreground
                    // open a new stream.
                    updateConnectionState(ConnectionState.DISCONNECTED);

                }
            });


        } catch (Exception e) {
            Log.w(TAG, "初始化SSE连接时出错", e);
            // FAILED rather than CONNECTING, so the guard in connection() does not block later
            // attempts.
            updateConnectionState(ConnectionState.FAILED);
        }
    }

    /**
     * 处理从EventSourceListener传入的数据
     *
     * @param eventSource EventSource对象
     * @param id          消息ID
     * @param type        消息类型
     * @param data        消息数据
     */
    private void dealWithData(EventSource eventSource, String id, String type, String data) {
        try {
            // Empty payloads do not restart the heartbeat timer, so a stream that sends only empty
            // data still times out.
            if (TextUtils.isEmpty(data)) {
                Log.d(TAG, "dealWithData: 数据为空 data = null");
                return;
            }
            
            // 检查心跳消息
            if (isHeartbeatMessage(data)) {
                // Any heartbeat resets the timeout and is not parsed further.
                Log.d(TAG, "收到心跳消息，重置心跳计时器");
                resetHeartbeatTimer();
                return;
            }
            
            // gson().from is this SDK's wrapper around Gson; a parse exception falls into the
            // catch below and the message is dropped.
            SSEBusinessMsgBean msgBean = SyGlobalUtils.syUtil().gson().from(data, SSEBusinessMsgBean.class);
            // Only messages whose msgType equals the business type constant go on; everything else
            // is logged and discarded without an ACK.
            if (msgBean != null && SSEBusinessMessageRules.MSG_TYPE_BUSINESS.equals(msgBean.getMsgType())) {
                handleBusinessMessage(msgBean, data);
            } else {
                Log.d(TAG, "dealWithData: 其他消息丢弃 = " + data);
            }

        } catch (Exception e) {
            Log.d(TAG, "dealWithData: e = " + e.getMessage());
        }
    }

    private void handleBusinessMessage(SSEBusinessMsgBean msgBean, String originalJson) {
        // Messages for another user id or app key are skipped before any de-duplication state is
        // touched.
        if (!SSEBusinessMessageRules.isValidBusinessMessage(
                msgBean,
                SyGlobalUtils.config().getUserId(),
                SyGlobalUtils.syUtil().appKey()
        )) {
            Log.d(TAG, "handleBusinessMessage: 无效或非当前用户/appkey消息，跳过");
            return;
        }

        String traceId = msgBean.getTraceId();
        // Skips a trace whose cached status (default 0) or in-flight membership says it is done or
        // being handled; ConcurrentHashMap sets throw on a null traceId, and dealWithData's catch
        // absorbs that.
        if (SSEBusinessMessageRules.shouldSkipTrace(
                SSEMessageCacheManager.getMessageStatus(traceId, 0),
                processingTraceIds.contains(traceId)
        )) {
            Log.d(TAG, "handleBusinessMessage: 消息已消费或处理中，跳过: " + traceId);
            return;
        }
        // add returns false when the id is already present, so two copies that both pass the check
        // above are still handled only once.
        if (!processingTraceIds.add(traceId)) {
            Log.d(TAG, "handleBusinessMessage: 消息已进入处理队列，跳过: " + traceId);
            return;
        }

        // The debug popup is queued before dispatch, so it appears even when handling later fails.
        SSEDebugPopupNotifier.getInstance().enqueue(msgBean, originalJson);
        dispatchBusinessMessage(msgBean);
    }

    private void dispatchBusinessMessage(SSEBusinessMsgBean msgBean) {
        // Each branch must end in handleImBusinessMsgAck or finishProcessingTrace, otherwise the
        // trace id stays in processingTraceIds and every redelivery is skipped.
        String eventName = SSEBusinessMessageRules.eventOf(msgBean);
        switch (SSEBusinessMessageRules.resolveEventAction(eventName)) {
            case REFRESH_CLIENT_EMBED_FEATURE:
                handleClientEmbedFeatureChange(msgBean);
                break;
            case NOTIFY_PAY_SUCCESS:
                handlePaySuccess(msgBean);
                break;
            default:
                Log.d(TAG, "dispatchBusinessMessage: 未知 SSE 业务事件，确认丢弃: " + eventName);
                // Unknown events are still acknowledged, so their traces are released and, on a
                // positive reply, stored as consumed.
                handleImBusinessMsgAck(msgBean);
                break;
        }
    }

    private void handleClientEmbedFeatureChange(SSEBusinessMsgBean msgBean) {
        // The ACK is sent only after the configuration refresh succeeds; on failure the trace is
        // released without an ACK so a redelivered copy can be handled again.
        SyGlobalUtils.config().refreshClientPrepareConfigOnce(new ClientPrepareConfigPolling.RefreshCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "handleClientEmbedFeatureChange: 配置刷新成功，准备 ack");
                handleImBusinessMsgAck(msgBean);
            }

            @Override
            public void onFailure() {
                Log.d(TAG, "handleClientEmbedFeatureChange: 配置刷新失败，不 ack");
                finishProcessingTrace(msgBean.getTraceId());
            }
        });
    }

    private void handlePaySuccess(SSEBusinessMsgBean msgBean) {
        // onComplete leads to the ACK; onRetry releases the trace without an ACK, leaving the
        // message open for another delivery.
        SSEPaySuccessCoordinator.getInstance().notifyPaySuccess(msgBean, new SSEPaySuccessCoordinator.CompletionCallback() {
            @Override
            public void onComplete() {
                handleImBusinessMsgAck(msgBean);
            }

            @Override
            public void onRetry() {
                finishProcessingTrace(msgBean.getTraceId());
            }
        });
    }

    private void finishProcessingTrace(String traceId) {
        // Null or empty ids are skipped, which keeps the null-rejecting concurrent set from
        // throwing here.
        if (!TextUtils.isEmpty(traceId)) {
            processingTraceIds.remove(traceId);
        }
    }

    /**
     * 检查是否为心跳消息
     *
     * @param data 接收到的数据
     * @return 是否为心跳消息
     */
    private boolean isHeartbeatMessage(String data) {
        // The markers are plain substring tests, so any payload containing "ping", "pong" or the
        // word heartbeat in any case is treated as a heartbeat and never reaches business
        // handling.
        return data.contains("\"type\":\"ping\"") || 
               data.contains("\"msgType\":\"heartbeat\"") ||
               data.contains("\"ping\"") ||
               data.contains("\"pong\"") ||
               data.toLowerCase().contains("heartbeat");
    }

    /**
     * 启动心跳检测计时器
     */
    private void startHeartbeatTimer() {
        try {
            // 停止之前的心跳检测
            stopHeartbeatTimer();
            
            // 创建心跳检测Handler
            if (heartbeatHandler == null) {
                // A main-looper Handler makes the timeout run on the UI thread, in line with the
                // listener callbacks.
                heartbeatHandler = new Handler(Looper.getMainLooper());
            }
            
            // 生成100-150秒之间的随机超时时间
            final int randomHeartbeatTimeout = (int) (Math.random() * (MAX_HEARTBEAT_TIMEOUT - MIN_HEARTBEAT_TIMEOUT) + MIN_HEARTBEAT_TIMEOUT);
            
            // 创建心跳超时任务
            heartbeatTimeoutTask = () -> {
                // The timeout lies in [100000, 150000) ms; for example Math.random() = 0.4 gives
                // 0.4 * 50000 + 100000 = 120000 ms.
                Log.d(TAG, "心跳超时，未在" + randomHeartbeatTimeout + "ms内收到心跳消息，重新建立连接");
                // Runs only if no heartbeat restarted the timer first, because each start removes
                // the pending task before posting a new one.
                reconnect();
            };
            
            // 启动心跳检测计时器
            heartbeatHandler.postDelayed(heartbeatTimeoutTask, randomHeartbeatTimeout);
            Log.d(TAG, "启动心跳检测计时器，随机超时时间: " + randomHeartbeatTimeout + "ms");
        } catch (Exception e) {
            Log.d(TAG, "startHeartbeatTimer: ");
        }
    }

    /**
     * 停止心跳检测计时器
     */
    private void stopHeartbeatTimer() {
        // Both must exist; before the first startHeartbeatTimer there is nothing to remove.
        if (heartbeatHandler != null && heartbeatTimeoutTask != null) {
            heartbeatHandler.removeCallbacks(heartbeatTimeoutTask);
        }
    }

    /**
     * 重置心跳检测计时器
     */
    private void resetHeartbeatTimer() {
        // 重置心跳检测计时器
        startHeartbeatTimer();
    }

    /**
     * 重新连接
     */
    private void reconnect() {
        try {
            // 取消当前连接
            if (eventSource != null) {
                try {
                    // The field is cleared so sseCancel does not cancel this stream a second time
                    // later.
                    eventSource.cancel();
                    eventSource = null;
                } catch (Exception e) {
                    Log.w(TAG, "取消SSE连接时出错", e);
                }
            }

            // 更新连接状态
            updateConnectionState(ConnectionState.DISCONNECTED);

            // 创建一个异常来模拟连接失败，触发handleAbnormalDisconnection方法
            Exception heartbeatTimeoutException = new Exception("Heartbeat timeout");
            // Sends a heartbeat timeout down the same path as a network failure, so it gets the
            // same backoff and background rules.
            handleAbnormalDisconnection(heartbeatTimeoutException, null);
        } catch (Exception e) {
            Log.d(TAG, "reconnect: e" + e.getMessage());
        }
    }

    /**
     * 处理异常断开连接
     *
     * @param throwable 异常信息
     * @param response  响应信息
     */
    private void handleAbnormalDisconnection(Throwable throwable, Response response) {
        try {
            // 记录异常详情
            String errorMessage = throwable != null ? throwable.getMessage() : "未知错误";
            // The error text is used only for the final log line once the retry limit is reached,
            // for example "timeout (HTTP 502)".
            if (response != null) {
                errorMessage += " (HTTP " + response.code() + ")";
            }

            // 更新连接状态
            updateConnectionState(ConnectionState.FAILED);

            // 根据应用状态决定重连策略
            // In the background no retry is scheduled; the state stays FAILED so
            // handleAppForeground reconnects when an activity starts again.
            if (isAppInBackground) {
                // In the background no retry is scheduled, and the backoff count is not increased.
                Log.d(TAG, "应用在后台，采用后台重连策略暂不处理 后台状态连接不上");
            } else {
                // Foreground failures go to backoff; a later failure after this one continues the
                // same retryCount sequence.
                handleNormalDisconnection(errorMessage);
            }
        } catch (Exception e) {
            Log.d(TAG, "handleAbnormalDisconnection: ");
        }

    }

    /**
     * 处理正常的异常断开
     *
     * @param errorMessage 错误信息
     */
    private void handleNormalDisconnection(String errorMessage) {
        try {
            if (retryCount < MAX_RETRY_COUNT) {
                // 使用指数退避算法计算重试延迟
                long delay = calculateExponentialBackoff(retryCount);
                // The counter is increased before the delayed task runs, so the first retry logs
                // as 1/100.
                retryCount++;

                Log.d(TAG, "第" + retryCount + "次重试，" + delay + "ms后重试");

                // 延迟后重新连接
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // A retry posted here is not cancelled by sseCancel; when it fires, connection()
                // runs its own user-info and state checks.
                mainHandler.postDelayed(() -> {
                    Log.d(TAG, "handleAbnormalDisconnection: 正在重试连接... (" + retryCount + "/" + MAX_RETRY_COUNT + ")");
                    // The state is FAILED at this point, so the duplicate-connection guard lets
                    // this attempt through.
                    connection();
                }, delay);
            } else {
                Log.d(TAG, "连接失败，已达到最大重试次数: " + errorMessage);
                // After 100 scheduled retries nothing more is queued; the state stays FAILED until
                // a foreground return or an explicit connection() call.
                retryCount = 0;
            }
        } catch (Exception e) {
            Log.d(TAG, "handleNormalDisconnection: ");
        }
    }

    /**
     * 发送 IM 业务消息 ACK 到服务端进行持久化/幂等确认
     */
    private void handleImBusinessMsgAck(SSEBusinessMsgBean msgBean) {
        // Read before the try block so both catch blocks can release the trace; with a null
        // message it stays null and the release is a no-op.
        final String traceId = msgBean == null ? null : msgBean.getTraceId();
        try {
            String appKey = SyGlobalUtils.syUtil().appKey();
            Integer userId = SyGlobalUtils.config().getUserId();
            SyImBusinessMsgAckReq req = new SyImBusinessMsgAckReq();
            req.setUserId(userId);
            // A non-numeric app key throws NumberFormatException here, which releases the trace
            // without sending an ACK.
            req.setAppkey(Integer.valueOf(appKey));
            req.setTraceId(msgBean.getTraceId());
            req.setSendTime(msgBean.getSendTime());
            Map<String, Object> params = new HashMap<>();
            params.put("userId", req.getUserId());
            params.put("appkey", req.getAppkey());
            params.put("traceId", req.getTraceId());
            params.put("sendTime", req.getSendTime());
            // The signature covers exactly these four fields, in the form the request object holds
            // them.
            req.setSign(Utils.generateSignMD5(params));
            SyGlobalUtils.syUtil().sy().imBusinessMsgAck(req).enqueue(new EntityCallback<SyResp<Boolean>>() {
                @Override
                public void onResponse(SyResp<Boolean> resp) {
                    try {
                        Boolean content = resp.getContent();
                        // Only ret 1 with content true marks the message consumed, which makes
                        // shouldSkipTrace drop later copies; every other reply stores status 0.
                        if (resp.getRet() == 1 && content != null && content) {
                            Log.d(TAG, "onResponse:content = true");
                            SSEMessageCacheManager.saveMessageStatus(req.getTraceId(), 1);
                            Log.d(TAG, "确认消息被执行消费: " + req.getTraceId());
                        } else {
                            SSEMessageCacheManager.saveMessageStatus(req.getTraceId(), 0);
                            Log.d(TAG, "onResponse:content = false");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "onResponse: e =" + e.getMessage());
                    } finally {
                        // Releasing in finally frees the in-flight slot however the reply is
                        // processed.
                        finishProcessingTrace(req.getTraceId());
                    }
                }

                @Override
                public void onFailure(Call<SyResp<Boolean>> call, Throwable t) {
                    super.onFailure(call, t);
                    // A transport failure releases the trace without writing a status, so a
                    // redelivery is handled again.
                    finishProcessingTrace(req.getTraceId());
                }
            });
        } catch (NumberFormatException e) {
            finishProcessingTrace(traceId);
            Log.d(TAG, "handleImBusinessMsgAck: e = " + e.getMessage());
        } catch (Exception e) {
            finishProcessingTrace(traceId);
            Log.d(TAG, "handleImBusinessMsgAck: e = " + e.getMessage());
        }
    }


    /**
     * 计算指数退避延迟时间
     * 使用公式：baseDelay * (2^attempt) + jitter
     */
    private long calculateExponentialBackoff(int attempt) {
        // Worked values: attempts 0, 1, 2 and 3 give bases of 20000, 40000, 80000 and 160000 ms
        // plus jitter in [0, 20000); from attempt 4 the base is capped at 300000 ms and the total
        // stays at 300000 ms.
        try {
            // 基础延迟：初始延迟的指数增长
            // Capped before the jitter is added, so a long run of failures cannot overflow it
            long exponentialDelay = (long) Math.min(INITIAL_RETRY_DELAY * Math.pow(2, attempt), MAX_RETRY_DELAY);

            // 添加随机抖动，避免雷群效应
            long jitter = (long) (Math.random() * INITIAL_RETRY_DELAY);

            // 计算最终延迟
            long totalDelay = exponentialDelay + jitter;

            // 限制在最大延迟范围内
            return Math.min(totalDelay, MAX_RETRY_DELAY);
        } catch (Exception e) {
            Log.d(TAG, "calculateExponentialBackoff: ");
        }
        // Fallback delay used only when the calculation above throws.
        return INITIAL_RETRY_DELAY;
    }

    /**
     * 取消SSE连接
     */
    public void sseCancel() {
        try {
            Log.d(TAG, "sseCancel: 用户主动断开SSE");

            // 设置用户主动断开标志，防止触发重连机制
            isUserInitiatedDisconnect = true;

            // 停止心跳检测计时器
            stopHeartbeatTimer();

            // 重置重试计数
            retryCount = 0;

            // 取消EventSource连接
            if (eventSource != null) {
                // The field is cleared after cancelling so a later reconnect or cancel does not
                // act on this stream again.
                try {
                    eventSource.cancel();
                    eventSource = null;
                } catch (Exception e) {
                    Log.w(TAG, "取消SSE连接时出错", e);
                }
            }

            // 更新连接状态
            updateConnectionState(ConnectionState.DISCONNECTED);

            // The message-status cache is cleared, so traces already marked consumed are no longer
            // skipped after a new connection.
            SSEMessageCacheManager.cleanup();
            // This can block the calling thread for up to 5 seconds while delayed connection tasks
            // finish.
            shutdown();


        } catch (Exception e) {
            Log.d(TAG, "sseCancel: ");
        }
    }

    /**
     * 销毁资源
     * 在引用此方法时确保所有连接已断开
     */
    public void shutdown() {
        try {
            Log.d(TAG, "shutdown: ");
            if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
                scheduledExecutorService.shutdown();
                try {
                    // Waits up to 5 seconds for queued tasks; after that shutdownNow interrupts
                    // the running task and drops any queued ones.
                    if (!scheduledExecutorService.awaitTermination(5, TimeUnit.SECONDS)) {
                        scheduledExecutorService.shutdownNow();
                        Log.d(TAG, "shutdown: awaitTermination:" + 5);
                    }
                } catch (InterruptedException e) {
                    scheduledExecutorService.shutdownNow();
                    // Restores the interrupt flag that awaitTermination cleared, so callers can
                    // still see it.
                    Thread.currentThread().interrupt();
                    Log.d(TAG, "shutdown: InterruptedException = " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "shutdown: e=" + e.getMessage());
        }


    }


    /**
     * 检查应用是否真正进入后台
     */
    private boolean isAppActuallyInBackground() {
        // Empty means no Activity is between onStart and onStop.
        return visibleActivities.isEmpty();
    }

    /**
     * 处理应用进入前台
     */
    private void handleAppForeground() {
        // Acts only on a true background-to-foreground change, so starting another Activity while
        // the app is already visible does nothing.
        if (isAppInBackground) {
            isAppInBackground = false;
            Log.d(TAG, "应用进入前台");

            // 如果之前断开连接，尝试重新建立
            if (connectionState == ConnectionState.DISCONNECTED || connectionState == ConnectionState.FAILED) {
                Log.d(TAG, "应用回到前台，重新建立SSE连接");
                // The backoff is reset so the foreground reconnect and any later failures start
                // from the base delay.
                retryCount = 0;
                connection();
            }
        }
    }

    /**
     * 处理应用进入后台
     */
    private void handleAppBackground() {
        // Checks the visible set again, since an Activity may have started during the one-second
        // delay.
        if (!isAppInBackground && isAppActuallyInBackground()) {
            isAppInBackground = true;
            Log.d(TAG, "应用进入后台");

            // 可以保持连接或根据需求断开
            // 这里选择保持连接，但可以根据需求调整
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted: ");
        // Class name plus identity hash tells apart two instances of the same Activity class.
        String activityKey = activity.getClass().getName() + "@" + activity.hashCode();
        visibleActivities.add(activityKey);
        // Called on every start; handleAppForeground itself ignores starts that happen while the
        // app is already in the foreground.
        handleAppForeground();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume, pause and destroy are forwarded to the debug popup notifier.
        SSEDebugPopupNotifier.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        SSEDebugPopupNotifier.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped: ");
        String activityKey = activity.getClass().getName() + "@" + activity.hashCode();
        // Removal uses the same key built in onActivityStarted.
        visibleActivities.remove(activityKey);
        // 延迟检查，确保Activity完全停止
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The one-second delay lets the next Activity's onActivityStarted come first during an
        // in-app switch, so that switch is not taken as going to the background.
        mainHandler.postDelayed(() -> {
            Log.d(TAG, "onActivityStopped: " + visibleActivities.size());
            // Only marks the background state; the stream itself is kept open.
            if (isAppActuallyInBackground()) {
                handleAppBackground();
            }
        }, BACKGROUND_CHECK_DELAY);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the debug popup notifier acts on destruction; the visible set is already updated in
        // onActivityStopped.
        SSEDebugPopupNotifier.getInstance().onActivityDestroyed(activity);
    }
}
