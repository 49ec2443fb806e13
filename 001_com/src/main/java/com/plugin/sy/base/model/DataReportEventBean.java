/*
 * Only getters exist, so after construction the fields change only through the constructor or
 * through Gson reflection.
 */
package com.plugin.sy.base.model;

import java.util.HashMap;

/**
 * Payload of the data-report event. The constructor's appKey, eventType and eventData go to type,
 * eventName and extra, in that order.
 */
public class DataReportEventBean {
    private String type;
    private String eventName;
    private HashMap<String, Object> extra;

    /**
     * Used by Gson when the plugin parses the event.
     */
    public DataReportEventBean() {
    }

    /**
     * The map is kept by reference, not copied, so later edits by the caller show up in getExtra
     * and in any later serialization.
     */
    public DataReportEventBean(String appKey, String eventType, HashMap<String, Object> eventData) {
        this.type = appKey;
        this.eventName = eventType;
        this.extra = eventData;
    }

    public String getType() {
        return type;
    }

    public String getEventName() {
        return eventName;
    }

    public HashMap<String, Object> getExtra() {
        return extra;
    }
}
