/*
 * Each instance owns a two-thread scheduled pool and hands out SyHandler instances for the rest.
 */
package com.torritor.sy.sdk.core.utils.sync;

import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AsyncFactoryImpl implements AsyncFactory {

    /**
     * Two core threads, so at most two tasks from this pool run at the same time.
     */
    private final ScheduledExecutorService scheduled = Executors.newScheduledThreadPool(2);

    @Override
    public ScheduledExecutorService getScheduled() {
        return scheduled;
    }

    @Override
    public SyHandler newAsyncHandler(String name) {
        return SyHandler.newThread(name);
    }

    @Override
    public SyHandler mainUiHandler() {
        return SyHandler.getUi();
    }

    @Override
    public void uiThread(Runnable runnable) {
        // Comparing loopers tells whether the caller is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            SyHandler.getUi().post(runnable);
        }
    }
}
