/*
 * Holds a list of Observer objects and a changed flag. A subclass calls setChanged, then
 * notifyObservers sends one update to each observer and clears the flag, so a second notify
 * without a new setChanged does nothing.
 */
package com.plugin.sy.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Same behaviour as java.util.Observable, but it notifies com.plugin.sy.base.Observer, the type
 * shared by host and plugin.
 */
public class HZObservable {
    private boolean changed = false;
    /**
     * Membership is tested with contains, which uses equals, so two equal observers count as one.
     */
    private final List<Observer> obs = new ArrayList<>();

    /**
     * An observer already added is not added again.
     */
    public synchronized void addObserver(Observer o) {
        if (o == null) {
            throw new NullPointerException();
        }
        if (!obs.contains(o)) {
            obs.add(o);
        }
    }

    public synchronized void deleteObservers() {
        obs.clear();
    }

    protected synchronized void setChanged() {
        changed = true;
    }

    /**
     * Does nothing unless setChanged was called since the last notification. Observers are
     * called outside the lock, newest first, on the calling thread.
     */
    public void notifyObservers(Object arg) {
        Observer[] arrLocal;
        synchronized (this) {
            if (!changed) {
                return;
            }
            // The snapshot is taken under the lock, so observers added or removed during the
            // callbacks only affect the next round.
            arrLocal = obs.toArray(new Observer[0]);
            changed = false;
        }
        for (int i = arrLocal.length - 1; i >= 0; i--) {
            arrLocal[i].update(this, arg);
        }
    }
}
