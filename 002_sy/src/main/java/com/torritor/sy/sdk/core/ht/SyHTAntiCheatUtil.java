/*
 * Keeps anti-cheat state in static fields shared by all callers and guarded by the class lock.
 * SyHTProtectUtil.setSyConfig passes the config here, which sets the switch and releases any
 * callback stored by initHTAntiCheat. startPoll, cancel and logOut only change the polling flag,
 * while setRoleInfo records the role and reports the switch.
 */
package com.torritor.sy.sdk.core.ht;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.plugin.sy.base.core.model.RoleMessage;

/**
 * 易盾反作弊封装。易盾 SDK 不在本包内，这里按服务端配置维护开关、轮询状态与当前角色：
 * 配置未到时先记下回调，配置到达后回调一次；开关关闭时不启动轮询。
 */
public class SyHTAntiCheatUtil {
    public static final String TAG = "sy-ht-anti-cheat";

    private static SyHTBean config;
    private static SyHTCallback pendingCallback;
    private static boolean antiCheat = false;
    private static boolean polling = false;
    private static RoleMessage roleMessage;

    public static synchronized void initHTAntiCheat(Context context, SyHTCallback callback) {
        // Before the config arrives only one callback is kept, so a second call replaces the first
        // and the first never hears back.
        if (config == null) {
            pendingCallback = callback;
            return;
        }
        callback.result(antiCheat);
    }

    static void setSyConfig(SyHTBean bean) {
        SyHTCallback callback;
        boolean result;
        synchronized (SyHTAntiCheatUtil.class) {
            config = bean;
            // The switch is on only when it equals 1 and the anti-cheat product id is non-empty.
            // Switch 1 with id set gives true; switch 0, a null switch or an empty id gives false.
            antiCheat = Integer.valueOf(1).equals(bean.getRiskControlAntiCheatSwitch())
                    && !TextUtils.isEmpty(bean.getYiDunAntiCheatProductId());
            callback = pendingCallback;
            pendingCallback = null;
            result = antiCheat;
        }
        // The callback runs outside the lock, so the lock is not held while caller code runs.
        if (callback != null) {
            callback.result(result);
        }
    }

    /**
     * 进入游戏后开始反作弊轮询，间隔为 yiDunAntiCheatTime 秒
     */
    public static synchronized void startPoll() {
        // The config is read only when antiCheat is true, and only setSyConfig can make it true,
        // so config is set by then. An interval of 30 turns polling on; null or 0 leaves it off.
        polling = antiCheat && config.getYiDunAntiCheatTime() != null && config.getYiDunAntiCheatTime() > 0;
        Log.d(TAG, "startPoll: " + polling);
    }

    public static synchronized void setRoleInfo(RoleMessage role, SyHTCallback callback) {
        roleMessage = role;
        if (callback != null) {
            callback.result(antiCheat);
        }
    }

    public static synchronized void cancel() {
        polling = false;
    }

    public static synchronized void logOut() {
        polling = false;
        roleMessage = null;
    }
}
