/*
 * Gives access to a shared scheduled executor, named background handlers, the main-thread handler
 * and direct-or-posted UI execution.
 */
package com.torritor.sy.sdk.core.utils.sync;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Threads for the SDK's background work.
 */
public interface AsyncFactory {

    /**
     * One shared scheduler.
     */
    ScheduledExecutorService getScheduled();

    /**
     * A handler on a new thread of that name.
     */
    SyHandler newAsyncHandler(String name);

    /**
     * The handler on the main looper.
     */
    SyHandler mainUiHandler();

    /**
     * Runs at once on the UI thread, else posts to it.
     */
    void uiThread(Runnable runnable);
}
