/*
 * Content of the clientPrepareConfig reply: a refresh interval and a list of features, each giving
 * an event name with a type and a value.
 */
package com.torritor.sy.sdk.core.http.entity;

import java.util.List;

/**
 * 客户端预加载配置
 */
public class ClientPrepareConfigResp {
    /**
     * A primitive int, so it reads 0 when the reply omits it.
     */
    private int refreshSecond;
    private List<Feature> features;

    public int getRefreshSecond() {
        return refreshSecond;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    /**
     * event: WebEventType 名；type 2、3 由外部浏览器打开 value
     */
    public static class Feature {
        private String event;
        private int type;
        private String value;

        public String getEvent() {
            return event;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }
    }
}
