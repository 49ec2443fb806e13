/*
 * Protection state lives in static fields guarded by the class lock. setSyConfig is the entry
 * point for the server config. It sets the protect switch, passes the same bean to
 * SyHTAntiCheatUtil, and then runs any callback stored by initHTProtect.
 */
package com.torritor.sy.sdk.core.ht;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * 易盾安全防护封装。易盾 SDK 不在本包内，这里只按服务端配置维护开关状态：
 * 配置未到时先记下回调，配置到达后回调一次。
 */
public class SyHTProtectUtil {
    public static final String TAG = "sy-ht-protect";

    private static SyHTBean config;
    private static SyHTCallback pendingCallback;
    private static boolean protect = false;

    public static synchronized void initHTProtect(Context context, SyHTCallback callback) {
        // Only one pending callback is kept, and a later call before the config arrives replaces
        // it.
        if (config == null) {
            pendingCallback = callback;
            return;
        }
        callback.result(protect);
    }

    public static void setSyConfig(SyHTBean bean) {
        SyHTCallback callback;
        boolean result;
        synchronized (SyHTProtectUtil.class) {
            config = bean;
            // Switch 1 with a non-empty yiDunProductId gives true; any other value, including
            // null, gives false.
            protect = Integer.valueOf(1).equals(bean.getRiskControlSwitch())
                    && !TextUtils.isEmpty(bean.getYiDunProductId());
            callback = pendingCallback;
            pendingCallback = null;
            result = protect;
        }
        Log.d(TAG, "setSyConfig: protect=" + result);
        // This is called outside this lock and before the protect callback, so any pending
        // anti-cheat callback runs first.
        SyHTAntiCheatUtil.setSyConfig(bean);
        if (callback != null) {
            callback.result(result);
        }
    }

    public static synchronized void logOut() {
        Log.d(TAG, "logOut");
    }
}
