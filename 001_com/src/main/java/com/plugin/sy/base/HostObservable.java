/*
 * Sets the changed flag, then notifies observers with the given event JSON string.
 */
package com.plugin.sy.base;

/**
 * 通过setChangeByData向所有Observer发送信息
 */
public class HostObservable extends HZObservable {
    public void setChangeByData(String eventJson) {
        setChanged();
        notifyObservers(eventJson);
    }
}
