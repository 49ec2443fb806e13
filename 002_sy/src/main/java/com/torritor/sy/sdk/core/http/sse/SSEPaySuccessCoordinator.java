/*
 * Routes pay-success messages to one payment target at a time. Delivery is immediate while that
 * target is resumed, and messages are queued while it is not. Every method that touches state
 * posts its work to the main looper, so the current record and the pending queue are only read and
 * changed on the main thread and need no locking. Targets are held weakly and matched by identity
 * hash code. When a target is replaced or unregistered, the callbacks of its queued messages are
 * completed without the target being called. A delivered message ends in onComplete if
 * checkOrderState returns and in onRetry if it throws.
 */
package com.torritor.sy.sdk.core.http.sse;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Queue;

import org.json.JSONObject;

public final class SSEPaySuccessCoordinator {

    public interface PaymentTarget {
        String name();

        void checkOrderState(String payload);
    }

    public interface CompletionCallback {
        void onComplete();

        void onRetry();
    }

    /**
     * The name is copied at creation so it can still be logged after the weak reference is
     * cleared. Matching compares identity hash codes, so no strong reference is needed.
     */
    private static final class TargetRecord {
        private final WeakReference<PaymentTarget> targetRef;
        private final int token;
        private final String name;
        private boolean resumed;
        private boolean destroyed;

        private TargetRecord(PaymentTarget target) {
            this.targetRef = new WeakReference<>(target);
            this.token = System.identityHashCode(target);
            this.name = target.name();
        }

        private boolean matches(PaymentTarget target) {
            return token == System.identityHashCode(target);
        }
    }

    /**
     * Keyed by token rather than by record, so a re-registered same target gets a new record with
     * the same token and still receives messages queued before.
     */
    private static final class PendingPayment {
        private final int targetToken;
        private final String payload;
        private final CompletionCallback callback;

        private PendingPayment(int targetToken, String payload, CompletionCallback callback) {
            this.targetToken = targetToken;
            this.payload = payload;
            this.callback = callback;
        }
    }

    private static final String TAG = "sy-sse-pay";
    private static final SSEPaySuccessCoordinator INSTANCE = new SSEPaySuccessCoordinator();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Queue<PendingPayment> pendingPayments = new ArrayDeque<>();

    /**
     * Only read or written inside posted main-thread tasks. It is null before any registration and
     * after unregister.
     */
    private TargetRecord currentTarget;

    private SSEPaySuccessCoordinator() {
    }

    public static SSEPaySuccessCoordinator getInstance() {
        return INSTANCE;
    }

    public void registerTarget(PaymentTarget target) {
        if (target == null) {
            return;
        }
        // Re-registering the same target builds a fresh record with resumed set to false, so
        // messages queue until the next onTargetResumed. A different target first has the old
        // target's queued callbacks completed.
        mainHandler.post(() -> currentTarget = replaceCurrentTarget(target));
    }

    public void onTargetResumed(PaymentTarget target) {
        if (target == null) {
            return;
        }
        mainHandler.post(() -> {
            // A resume from a target that was never registered registers it implicitly before
            // flushing.
            TargetRecord targetRecord = ensureRecord(target);
            targetRecord.resumed = true;
            flushPendingIfTargetMatches(targetRecord);
        });
    }

    public void onTargetPaused(PaymentTarget target) {
        if (target == null) {
            return;
        }
        mainHandler.post(() -> {
            if (currentTarget != null && currentTarget.matches(target)) {
                // Pauses from a target that is no longer current are ignored.
                currentTarget.resumed = false;
            }
        });
    }

    public void unregisterTarget(PaymentTarget target) {
        if (target == null) {
            return;
        }
        mainHandler.post(() -> {
            if (currentTarget != null && currentTarget.matches(target)) {
                currentTarget.destroyed = true;
                completePendingWithoutNotify(currentTarget.token);
                currentTarget = null;
            }
        });
    }

    public void notifyPaySuccess(SSEBusinessMsgBean message, CompletionCallback callback) {
        mainHandler.post(() -> handlePaySuccessOnMain(message, callback));
    }

    private void handlePaySuccessOnMain(SSEBusinessMsgBean message,
                                        CompletionCallback callback) {
        TargetRecord targetRecord = currentTarget;
        // With no live, undestroyed target, nothing can receive the message, so the callback
        // completes at once instead of being queued.
        PaymentTarget target = targetRecord == null ? null : targetRecord.targetRef.get();
        if (targetRecord == null || target == null || targetRecord.destroyed) {
            complete(callback);
            return;
        }

        // The payload is built at arrival, so a queued message carries the data it had when it
        // came in.
        String payload = buildPayload(message);
        if (targetRecord.resumed) {
            notifyTarget(target, payload, callback);
            return;
        }

        pendingPayments.offer(new PendingPayment(targetRecord.token, payload, callback));
        Log.d(TAG, "PAY_SUCCESS 已暂存，等待支付页面恢复: " + targetRecord.name);
    }

    private TargetRecord ensureRecord(PaymentTarget target) {
        if (currentTarget == null || !currentTarget.matches(target)) {
            currentTarget = replaceCurrentTarget(target);
        }
        return currentTarget;
    }

    private TargetRecord replaceCurrentTarget(PaymentTarget target) {
        if (currentTarget != null && !currentTarget.matches(target)) {
            currentTarget.destroyed = true;
            completePendingWithoutNotify(currentTarget.token);
        }
        return new TargetRecord(target);
    }

    private void flushPendingIfTargetMatches(TargetRecord targetRecord) {
        PaymentTarget target = targetRecord.targetRef.get();
        if (target == null || pendingPayments.isEmpty()) {
            return;
        }
        // Looping over the original size polls each entry exactly once. Non-matching entries go
        // back on the tail and keep their relative order. For example, flushing [A1, B1, A2] for A
        // delivers A1 then A2 and leaves [B1].
        int size = pendingPayments.size();
        for (int index = 0; index < size; index++) {
            PendingPayment pending = pendingPayments.poll();
            if (pending == null) {
                continue;
            }
            if (pending.targetToken == targetRecord.token) {
                notifyTarget(target, pending.payload, pending.callback);
            } else {
                pendingPayments.offer(pending);
            }
        }
    }

    private void notifyTarget(PaymentTarget target, String payload, CompletionCallback callback) {
        try {
            // Only an exception from checkOrderState leads to a retry. Returning normally counts
            // as done.
            target.checkOrderState(payload);
            complete(callback);
        } catch (Exception e) {
            Log.w(TAG, "notifyTarget: H5 支付刷新入队失败", e);
            retry(callback);
        }
    }

    private void completePendingWithoutNotify(int token) {
        // Uses the same single-pass rotation as the flush, but matching callbacks are completed
        // without calling the target.
        int size = pendingPayments.size();
        for (int index = 0; index < size; index++) {
            PendingPayment pending = pendingPayments.poll();
            if (pending == null) {
                continue;
            }
            if (pending.targetToken == token) {
                complete(pending.callback);
            } else {
                pendingPayments.offer(pending);
            }
        }
    }

    private String buildPayload(SSEBusinessMsgBean message) {
        JSONObject payload = new JSONObject();
        try {
            SSEBusinessMsgBean.BusinessMessageDTO.ExtraDataDTO extraData =
                    SSEBusinessMessageRules.extraDataOf(message);
            // A null message or missing extra data gives empty strings, so each field still has a
            // value.
            payload.put("orderSn", extraData == null ? "" : safe(extraData.getOrderSn()));
            payload.put("payTime", extraData == null ? "" : safe(extraData.getPayTime()));
            payload.put("traceId", message == null ? "" : safe(message.getTraceId()));
            payload.put("messageCode", message == null ? "" : safe(message.getMessageCode()));
            payload.put("source", "sse");
        } catch (Exception e) {
            Log.w(TAG, "buildPayload: PAY_SUCCESS payload 构建失败", e);
        }
        return payload.toString();
    }

    private void complete(CompletionCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    private void retry(CompletionCallback callback) {
        if (callback != null) {
            callback.onRetry();
        }
    }

    /**
     * Maps both null and empty to an empty string, because JSONObject.put with a null value
     * removes the key instead of storing it.
     */
    private String safe(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
