/*
 * Gives code on any thread one way to reach the main thread.
 */
package com.plugin.sy.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread through one shared Handler.
 */
public final class MainThreadDispatcher {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private MainThreadDispatcher() {
    }

    /**
     * Runs inline when already on the main thread, otherwise posts it to the main Handler.
     */
    public static void runOnMain(Runnable runnable) {
        // On the main thread the work finishes before runOnMain returns; on any other thread it
        // runs later, after work already queued on the main Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static Handler getMainHandler() {
        return MAIN_HANDLER;
    }
}
