// Stand-in for the deepguard anti-cheat SDK's task executor, which cannot be had.
package com.talrelor.deepguard.O0000Oo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class O00000o0 {
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "deepguard");
        thread.setDaemon(true);
        return thread;
    });

    public void O000000o(Runnable task) {
        executor.execute(task);
    }
}
