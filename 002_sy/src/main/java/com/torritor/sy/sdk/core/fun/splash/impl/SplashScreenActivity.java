/*
 * Shows splash content in its own activity. show stores the config and callback in static fields
 * and starts the activity. onCreate reads the config, sets its view and posts close after the
 * duration. invokeFinish takes and clears the callback under the class lock. Whichever of close,
 * onDestroy, a failed start or a newer show reaches it first runs the callback, and the others
 * find null.
 */
package com.torritor.sy.sdk.core.fun.splash.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torritor.sy.sdk.core.fun.splash.SplashFinish;
import com.torritor.sy.sdk.core.fun.splash.config.SplashConfig;

/**
 * SDK 闪屏页。按配置展示一段时间后关闭；无论怎样关闭，SplashFinish 只回调一次。
 */
public class SplashScreenActivity extends Activity {
    public static final String TAG = "sy-splash";

    /**
     * These static fields pass the config and callback from show to onCreate because the Intent
     * carries neither. All access to them is guarded by the class lock.
     */
    private static SplashConfig pendingConfig;
    private static SplashFinish pendingFinish;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void show(Activity activity, SplashConfig config, SplashFinish splashFinish) {
        synchronized (SplashScreenActivity.class) {
            // 上一次未回调的闪屏先结束
            invokeFinish();
            pendingConfig = config;
            pendingFinish = splashFinish;
        }
        // A null config is stored first, so the callback still runs at once and no page opens.
        if (config == null) {
            invokeFinish();
            return;
        }
        try {
            activity.startActivity(new Intent(activity, SplashScreenActivity.class));
            activity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            Log.e(TAG, "show: 闪屏页启动失败", e);
            invokeFinish();
        }
    }

    private static void invokeFinish() {
        SplashFinish finish;
        synchronized (SplashScreenActivity.class) {
            finish = pendingFinish;
            pendingFinish = null;
            pendingConfig = null;
        }
        if (finish != null) {
            finish.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null when the callback has already run, for example after a newer show or when
        // the page is recreated after closing, and the page then closes at once.
        SplashConfig config = pendingConfig;
        if (config == null) {
            finish();
            return;
        }
        setContentView(config.createView(this));
        // The handler uses the main looper, so close runs on the UI thread after getDuration
        // milliseconds.
        handler.postDelayed(this::close, config.getDuration());
    }

    private void close() {
        finish();
        overridePendingTransition(0, 0);
        invokeFinish();
    }

    @Override
    public void onBackPressed() {
        // 闪屏期间不响应返回键
    }

    @Override
    protected void onDestroy() {
        // Drops the pending close so it cannot run after the page is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Covers a page destroyed before its timer fires. After close has run, this finds nothing
        // to call.
        invokeFinish();
    }
}
