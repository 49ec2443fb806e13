/*
 * Carries the settings that open a web container inside an Intent as a Serializable extra. The URL
 * is fixed at construction, and the size type defaults to NORMAL.
 */
package com.torritor.sy.sdk.core.web.third;

import java.io.Serializable;

/**
 * 网页容器的加载配置
 */
public class LoadConfig implements Serializable {

    public enum SizeType {
        /**
         * 全屏
         */
        NORMAL,
        SMALL,
        MEDIUM_SMALL
    }

    private final String url;
    /**
     * Stays NORMAL unless setSizeType is called. setSizeType returns this so that it can be
     * chained after the constructor.
     */
    private SizeType sizeType = SizeType.NORMAL;
    /**
     * "landscape" 或 "portrait"；为空时不改变屏幕方向
     */
    private String orientationStatus;

    public LoadConfig(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public SizeType getSizeType() {
        return sizeType;
    }

    public LoadConfig setSizeType(SizeType sizeType) {
        this.sizeType = sizeType;
        return this;
    }

    public String getOrientationStatus() {
        return orientationStatus;
    }
}
