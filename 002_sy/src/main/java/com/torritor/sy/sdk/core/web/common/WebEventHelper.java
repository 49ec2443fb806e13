/*
 * Maps a WebEventType to a configured URL and opens it. Each event type is debounced on its own
 * through a per-type timestamp updated by compare-and-set, so only one of several concurrent
 * callers passes. After that, a usable Context is chosen, the type's Feature is looked up in the
 * web prepare config, and its type decides the route. Types 2 and 3 go to intentLoadUrl, and any
 * other type goes to WebEventActivity.load, which applies its own 1000 ms debounce.
 */
package com.torritor.sy.sdk.core.web.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.http.entity.ClientPrepareConfigResp;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.web.common.entity.WebEventType;
import com.torritor.sy.sdk.core.web.third.LoadConfig;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Web事件处理类
 * 负责根据事件类型触发不同的web事件
 */
public class WebEventHelper {
    private static final String TAG = "sy-WebEventHelper";
    private static final long DEBOUNCE_INTERVAL = 1000L;

    /**
     * computeIfAbsent creates one AtomicLong per event type, starting at 0, so the first call for
     * each type always passes the interval check.
     */
    private static final ConcurrentHashMap<WebEventType, AtomicLong> sLastTriggerTimeMap = new ConcurrentHashMap<>();

    public static void triggerEvent(WebEventType eventType) {
        triggerEvent(null, eventType, null);
    }

    public static void triggerEvent(Context context, WebEventType eventType) {
        triggerEvent(context, eventType, null);
    }

    /**
     * 根据事件类型触发对应的web事件
     */
    public static void triggerEvent(Context context, WebEventType eventType, CallbackListener<Boolean> callback) {
        if (eventType == null) {
            Log.e(TAG, "triggerEvent: eventType is null");
            return;
        }

        AtomicLong lastTriggerTime = sLastTriggerTimeMap.computeIfAbsent(eventType, k -> new AtomicLong(0));
        long now = System.currentTimeMillis();
        long lastTime = lastTriggerTime.get();
        if (now - lastTime < DEBOUNCE_INTERVAL) {
            Log.i(TAG, "triggerEvent: debounce for eventType = " + eventType + ", skip this call");
            return;
        }
        // Two threads can read the same lastTime; only the one whose compare-and-set succeeds
        // continues. The time is recorded before the checks below, so a trigger that later fails
        // for lack of a context, config or URL still blocks the same type for 1000 ms.
        if (!lastTriggerTime.compareAndSet(lastTime, now)) {
            Log.i(TAG, "triggerEvent: debounce CAS failed for eventType = " + eventType + ", skip this call");
            return;
        }

        Context validContext = getValidContext(context, SyGlobalUtils.syUtil().activity().getCurrentValidActivity());
        if (validContext == null) {
            Log.e(TAG, "triggerEvent: no valid context available");
            return;
        }

        ClientPrepareConfigResp.Feature config = SyGlobalUtils.config()
                .getWebPrepareConfig().get(eventType);
        if (config == null) {
            Log.i(TAG, "triggerEvent: no config for eventType = " + eventType);
            return;
        }

        String url = config.getValue();
        if (TextUtils.isEmpty(url)) {
            Log.i(TAG, "triggerEvent: url is empty for eventType = " + eventType);
            return;
        }

        int type = config.getType();
        Log.i(TAG, "triggerEvent: eventType = " + eventType + ", type = " + type + ", url = " + url);

        // 类型2、3交由外部打开链接，其余在内置Web页面加载
        if (type == 2 || type == 3) {
            SyGlobalUtils.syUtil().activity().intentLoadUrl(url);
        } else {
            if (callback != null) {
                WebEventActivity.load(validContext, new LoadConfig(url), callback);
            } else {
                // A no-op callback is passed so the 2-second load check in WebEventActivity still
                // runs, with nothing acting on its result.
                WebEventActivity.load(validContext, new LoadConfig(url), isSuccess -> {
                });
            }
        }
    }

    /**
     * 获取有效的Context
     * 优先使用当前有效的Activity，如果没有则使用传入的Context
     */
    private static Context getValidContext(Context context, Activity currentActivity) {
        if (isValidActivity(currentActivity)) {
            return currentActivity;
        }
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (isValidActivity(activity)) {
                    return activity;
                }
            } else {
                return context;
            }
        }
        return null;
    }

    /**
     * 判断Activity是否有效
     */
    private static boolean isValidActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return false;
        }
        // isDestroyed exists only from API 17. Below that, an Activity that is not finishing
        // counts as valid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed();
        }
        return true;
    }
}
