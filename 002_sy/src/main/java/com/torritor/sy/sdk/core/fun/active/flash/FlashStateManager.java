/*
 * Holds static, process-wide splash state guarded by the class lock. It keeps a set of splash ids
 * currently on screen and a queue of tasks deferred until the splash closes.
 */
package com.torritor.sy.sdk.core.fun.active.flash;

import com.torritor.sy.sdk.core.listener.SyUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 闪屏弹窗状态：当前展示中的闪屏 id，以及等闪屏关闭后再执行的任务
 */
public class FlashStateManager {

    private static final Set<String> currentShowingFlashIds = new LinkedHashSet<>();
    private static final List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * 清除全部展示中的闪屏 id
     */
    public static synchronized void clearAllCurrentShowingFlashIds(SyUtil syUtil) {
        currentShowingFlashIds.clear();
    }

    /**
     * 在 UI 线程按加入顺序执行等待中的任务，执行后清空
     */
    public static void executePendingTasks(SyUtil syUtil) {
        List<Runnable> tasks;
        // Copies and clears the queue under the lock, then posts the tasks outside it. The lock is
        // not held while posting, and any task added meanwhile waits for the next call.
        synchronized (FlashStateManager.class) {
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        for (Runnable task : tasks) {
            syUtil.uiThread(task);
        }
    }
}
