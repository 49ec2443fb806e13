/*
 * Wraps an Android Handler so every posted runnable runs inside a Guard that logs any Throwable,
 * which keeps the looper thread alive. All posts go through postAtTime with the original runnable
 * as token, so removeCallbacks can cancel the wrapped tasks. The main-looper instance is created
 * lazily, once, and shared; handlers for other loopers are new on each call.
 */
package com.torritor.sy.sdk.core.utils.sync;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * A Handler whose runnables are guarded: an exception is logged instead of ending the looper.
 */
public class SyHandler {
    public static final String TAG = "sy-handler";

    /**
     * Volatile, together with the double-checked lock in getUi, so no thread sees a half-built
     * instance.
     */
    private static volatile SyHandler ui;

    private final Handler handler;

    public SyHandler(Looper looper) {
        handler = new Handler(looper);
    }

    /**
     * The handler of the calling thread's looper; the main looper when the thread has none.
     */
    public static SyHandler get() {
        Looper looper = Looper.myLooper();
        // A thread with its own non-main looper gets a new wrapper on every call, not a cached
        // one.
        return looper == null || looper == Looper.getMainLooper() ? getUi() : new SyHandler(looper);
    }

    public static SyHandler getUi() {
        if (ui == null) {
            synchronized (SyHandler.class) {
                if (ui == null) ui = new SyHandler(Looper.getMainLooper());
            }
        }
        return ui;
    }

    /**
     * A handler on a new HandlerThread of that name.
     */
    public static SyHandler newThread(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // HandlerThread.getLooper waits until the started thread has prepared its looper.
        return new SyHandler(thread.getLooper());
    }

    public boolean post(Runnable runnable) {
        return post(null, runnable);
    }

    /**
     * tag names the task in the log when it fails.
     */
    public boolean post(String tag, Runnable runnable) {
        return postDelayed(tag, runnable, 0);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return postDelayed(null, runnable, delayMillis);
    }

    /**
     * Removes the pending posts of this runnable.
     */
    public void removeCallbacks(Runnable runnable) {
        // Example: post(r) twice, then removeCallbacks(r) drops both pending Guards, since each
        // was posted with r as token.
        handler.removeCallbacksAndMessages(runnable);
    }

    private boolean postDelayed(String tag, Runnable runnable, long delayMillis) {
        // The runnable is the token, so removeCallbacks finds its wrapper.
        return handler.postAtTime(new Guard(tag, runnable), runnable, SystemClock.uptimeMillis() + delayMillis);
    }

    private static final class Guard implements Runnable {
        private final String tag;
        private final Runnable runnable;

        Guard(String tag, Runnable runnable) {
            this.tag = tag;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                Log.e(TAG, (tag == null ? "" : tag) + " error", e);
            }
        }
    }
}
