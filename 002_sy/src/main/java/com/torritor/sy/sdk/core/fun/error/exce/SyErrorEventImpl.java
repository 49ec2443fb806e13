/*
 * Wraps the existing default uncaught-exception handler with one that logs and then delegates, so
 * crash handling otherwise stays as it was.
 */
package com.torritor.sy.sdk.core.fun.error.exce;

import android.app.Application;
import android.util.Log;

/**
 * 记录未捕获异常后交还给原处理器；SDK 内部捕获的异常只记录
 */
public class SyErrorEventImpl implements SyErrorEvent {
    public static final String TAG = "sy-error";

    @Override
    public void syErrorInitApplication(Application application) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Already wrapped: without this check, a second init would chain the handler onto itself
        // and log every crash twice.
        if (previous instanceof SyUncaughtHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new SyUncaughtHandler(previous));
    }

    @Override
    public void throwErr(Exception e) {
        Log.e(TAG, "throwErr: ", e);
    }

    private static class SyUncaughtHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        SyUncaughtHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            Log.e(TAG, "uncaughtException in " + t.getName(), e);
            // When there was no earlier handler, the crash is only logged.
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        }
    }
}
