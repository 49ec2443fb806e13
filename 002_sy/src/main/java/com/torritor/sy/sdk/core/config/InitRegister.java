/*
 * Counts outstanding init events. register hands out an Event held in pending, finish removes it,
 * and release runs and clears the queued callbacks once pending is empty. Callbacks run outside
 * the lock, on whichever thread made the last finish or invokeCallback call.
 */
package com.torritor.sy.sdk.core.config;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Init barrier: a callback given to invokeCallback runs once every event handed out by register
 * has finished, at once when none is pending.
 */
public class InitRegister {
    public static final String TAG = "sy-init-register";

    /**
     * Events compare by identity, so two registrations with the same group name each need their
     * own finish.
     */
    private final Set<Event> pending = new HashSet<>();
    private final List<Runnable> callbacks = new ArrayList<>();

    public synchronized RegisterEventFinish register(String groupName) {
        Event event = new Event(groupName);
        pending.add(event);
        Log.d(TAG, "register: " + groupName);
        return event;
    }

    public void invokeCallback(Runnable callback) {
        synchronized (this) {
            callbacks.add(callback);
        }
        // Example: after register("a") and register("b"), invokeCallback(cb) only queues cb;
        // a.finish leaves one event pending, and b.finish empties pending and runs cb.
        release();
    }

    private void release() {
        List<Runnable> ready;
        synchronized (this) {
            if (!pending.isEmpty()) return;
            // Copied and cleared under the lock, so each callback runs once even when two threads
            // release at the same time.
            ready = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Runnable callback : ready) {
            callback.run();
        }
    }

    public interface RegisterEventFinish {
        void finish();
    }

    private class Event implements RegisterEventFinish {
        private final String groupName;

        Event(String groupName) {
            this.groupName = groupName;
        }

        /**
         * A second call does nothing.
         */
        @Override
        public void finish() {
            synchronized (InitRegister.this) {
                if (!pending.remove(this)) return;
            }
            Log.d(TAG, "finish: " + groupName);
            release();
        }

        @Override
        public String toString() {
            return groupName;
        }
    }
}
