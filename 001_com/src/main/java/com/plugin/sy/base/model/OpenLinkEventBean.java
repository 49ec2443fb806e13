/*
 * Pairs a link string with a parameter map. Only getters exist, so the values are fixed once the
 * object is built.
 */
package com.plugin.sy.base.model;

import java.util.HashMap;

/**
 * Payload of the open-link event. type holds the constructor's first argument, which callers pass
 * as the link URL; hashMap holds the game's parameters.
 */
public class OpenLinkEventBean {
    private String type;
    private HashMap<String, Object> hashMap;

    /**
     * Used by Gson when the plugin parses the event.
     */
    public OpenLinkEventBean() {
    }

    /**
     * gameParams is stored by reference, and a null map stays null, so getHashMap can return null.
     */
    public OpenLinkEventBean(String url, HashMap<String, Object> gameParams) {
        this.type = url;
        this.hashMap = gameParams;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, Object> getHashMap() {
        return hashMap;
    }
}
