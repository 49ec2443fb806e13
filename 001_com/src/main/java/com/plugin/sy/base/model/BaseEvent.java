/*
 * Generic envelope holding a name and a payload. When parsed with Gson without a TypeToken for T,
 * data comes back as a generic map or primitive rather than as T.
 */
package com.plugin.sy.base.model;

/**
 * Host-to-plugin event, sent as Gson JSON. eventName selects the plugin event; data is its
 * optional payload.
 */
public class BaseEvent<T> {
    private String eventName;
    private T data;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
