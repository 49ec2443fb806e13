/*
 * Queues SSE business message summaries and shows them one at a time as alert dialogs on whichever
 * Activity is currently in front. Every state change runs as a task posted to the main-thread
 * handler. As a result, the queue, the showing flag and the Activity reference are only touched on
 * that thread and need no locking. Messages flow from enqueue into pendingMessages, and
 * showNextIfPossible shows one per dialog, running again on each dismiss and each resume.
 * isDebugMode as written returns false, so each public entry returns before posting anything.
 */
package com.torritor.sy.sdk.core.http.sse;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * SSE 消息弹窗通知器。
 *
 * <p>仅在以下条件全部满足时才展示：
 * <ul>
 *   <li>处于调试模式（{@link #isDebugMode()} 返回 true）。</li>
 *   <li>存在可用的前台 Activity。</li>
 * </ul>
 *
 * <p>当 {@code event == PAY_SUCCESS} 时在消息入队前额外等待 1 秒，
 * 其他 event 不引入延迟，收到立即入队。
 *
 * <p>弹窗队列保证同一时间只展示一个，避免叠层覆盖。
 *
 * <p>前台 Activity 变化通过 {@link #onActivityResumed(Activity)} / {@link #onActivityPaused(Activity)}
 * 转发。本类使用 {@link WeakReference} 持有当前 Activity，避免内存泄漏。
 */
public final class SSEDebugPopupNotifier {

    private static final String TAG = "sy-sse-popup";

    /**
     * 单例实例，所有入口共享同一份队列与前台 Activity 引用。
     */
    private static final SSEDebugPopupNotifier INSTANCE = new SSEDebugPopupNotifier();

    /**
     * PAY_SUCCESS 入队前额外延迟（毫秒）。
     */
    private static final long PAY_SUCCESS_POPUP_DELAY_MS = 1000L;

    /**
     * 主线程 handler，保证弹窗在 UI 线程创建。
     */
    private final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

    /**
     * 待展示的弹窗正文队列，同一时间只展示一个。
     */
    private final Queue<String> pendingMessages = new ArrayDeque<>();

    /**
     * 前台 Activity 弱引用，避免内存泄漏。
     */
    private WeakReference<Activity> foregroundActivity;

    /**
     * 标记当前是否有弹窗正在展示，避免重复叠层。
     */
    private boolean showing;

    private SSEDebugPopupNotifier() {
    }

    /**
     * The instance is created eagerly when the class loads, so no locking is needed here.
     */
    public static SSEDebugPopupNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * 将业务消息加入弹窗队列。仅在调试模式下生效。
     *
     * <p>PAY_SUCCESS 在入队前额外延迟 1 秒；其他 event 不延迟，直接入队。
     *
     * @param businessMsg 业务消息体。
     * @param rawJson     原始 JSON 文本，便于问题回溯。
     */
    public void enqueue(SSEBusinessMsgBean businessMsg, String rawJson) {
        if (!isDebugMode()) {
            return;
        }
        // Callers may be on any thread, but the body runs on the main thread. The message text is
        // built when the task runs, not at the time of the call.
        mainHandler.postDelayed(() -> {
            pendingMessages.offer(buildMessage(businessMsg, rawJson));
            showNextIfPossible();
        }, popupDelayMillis(businessMsg));
    }

    /**
     * 记录当前可见页面。
     */
    public void onActivityResumed(Activity activity) {
        if (!isDebugMode()) {
            return;
        }
        mainHandler.post(() -> {
            // A new resume replaces the old reference. It then shows anything that was queued
            // while no valid Activity was available.
            foregroundActivity = new WeakReference<>(activity);
            showNextIfPossible();
        });
    }

    /**
     * 清除过期前台引用。
     */
    public void onActivityPaused(Activity activity) {
        if (!isDebugMode()) {
            return;
        }
        mainHandler.post(() -> {
            Activity current = getValidActivity();
            // Clears the reference only when the paused Activity is the stored one, so a late
            // pause or destroy of an earlier screen cannot drop a newer reference. A finishing
            // Activity already reads as null here and is left in place. getValidActivity filters
            // it out anyway.
            if (current == activity) {
                foregroundActivity = null;
            }
        });
    }

    /**
     * 与 {@link #onActivityPaused(Activity)} 等价。
     */
    public void onActivityDestroyed(Activity activity) {
        onActivityPaused(activity);
    }

    /**
     * 同一时间最多展示一个弹窗：仅当当前未展示且队列非空、且前台 Activity 有效时才显示。
     */
    private void showNextIfPossible() {
        if (showing || pendingMessages.isEmpty()) {
            return;
        }
        Activity activity = getValidActivity();
        if (activity == null) {
            return;
        }
        // The message is polled before the dialog is built, so a message whose dialog fails to
        // show is dropped rather than retried.
        String message = pendingMessages.poll();
        // Set before show so that any nested call to showNextIfPossible returns at once.
        showing = true;
        try {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("SSE 业务消息")
                    .setMessage(message)
                    .setPositiveButton("知道了", null)
                    .create();
            // Dismissal is the only normal path that frees the slot and pulls the next message.
            dialog.setOnDismissListener(dialogInterface -> {
                showing = false;
                showNextIfPossible();
            });
            dialog.show();
        } catch (Exception e) {
            // 弹窗创建可能因宿主 Activity 状态非法而异常，需重置 showing 以避免队列卡死。
            showing = false;
            Log.w(TAG, "showNextIfPossible: 弹窗展示失败", e);
            // Each failure has already consumed one message. The recursion therefore ends once a
            // dialog shows, the queue empties or the Activity stops being valid.
            showNextIfPossible();
        }
    }

    /**
     * 取出仍然有效的前台 Activity；若 Activity 已销毁或正在结束则返回 null。
     */
    private Activity getValidActivity() {
        Activity activity = foregroundActivity == null ? null : foregroundActivity.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // isDestroyed exists only from API 17, so older devices rely on the isFinishing check
        // alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    /**
     * 将 SSE 业务消息体拼接为弹窗正文。
     */
    private String buildMessage(SSEBusinessMsgBean businessMsg, String rawJson) {
        String event = "";
        SSEBusinessMsgBean.BusinessMessageDTO.ExtraDataDTO extraData = SSEBusinessMessageRules.extraDataOf(businessMsg);
        String extraDataJson = "";
        try {
            // Gson writes a null extraData as the text "null", so the popup shows that text rather
            // than an empty field.
            extraDataJson = SyGlobalUtils.syUtil().gson().make().toJson(extraData);
        } catch (Exception serializeFail) {
            Log.w(TAG, "buildMessage: extraData 序列化失败", serializeFail);
        }
        if (extraData != null) {
            event = extraData.getEvent();
        }
        // Produces one "label: value" line per field, for example "event: PAY_SUCCESS" followed by
        // "traceId: t1". String.valueOf on a null userId or appkey yields the text "null", which
        // safe leaves unchanged.
        return "event: " + safe(event)
                + "\ntraceId: " + safe(businessMsg == null ? null : businessMsg.getTraceId())
                + "\nmessageCode: " + safe(businessMsg == null ? null : businessMsg.getMessageCode())
                + "\nuserId: " + safe(businessMsg == null ? null : String.valueOf(businessMsg.getUserId()))
                + "\nappkey: " + safe(businessMsg == null ? null : String.valueOf(businessMsg.getAppkey()))
                + "\nextraData: " + safe(extraDataJson)
                + "\nraw: " + safe(rawJson);
    }

    private String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * 根据 event 计算弹窗入队前的额外延迟；仅 PAY_SUCCESS 引入 1 秒延迟，其余立即入队。
     *
     * @return 弹窗入队前的额外延迟毫秒数。
     */
    private long popupDelayMillis(SSEBusinessMsgBean businessMsg) {
        String event = SSEBusinessMessageRules.eventOf(businessMsg);
        // Example: an event of "PAY_SUCCESS" gives 1000. A null or any other event gives 0, which
        // still queues the task behind work already waiting on the main thread.
        return SSEBusinessMessageRules.EVENT_PAY_SUCCESS.equals(event)
                ? PAY_SUCCESS_POPUP_DELAY_MS
                : 0L;
    }

    /**
     * Checked at the start of enqueue and of both Activity callbacks, which also covers
     * onActivityDestroyed.
     */
    private boolean isDebugMode() {
        return false;
    }
}
