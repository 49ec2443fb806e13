/*
 * Chainable holder for opening a box: its config, an app key, and the URL opened when the box is
 * installed. Setters return this, so it is built in one expression.
 */
package com.torritor.sy.sdk.core.fun.box.entity;

/**
 * 打开盒子的意图：盒子信息与 wxbt:// 跳转地址
 */
public class BoxIntentEntity {

    private BoxConfig boxConfig;
    private String appKey;
    private String url;

    public BoxConfig getBoxConfig() {
        return boxConfig;
    }

    public BoxIntentEntity setBoxConfig(BoxConfig boxConfig) {
        this.boxConfig = boxConfig;
        return this;
    }

    public BoxIntentEntity setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public BoxIntentEntity setUrl(String url) {
        this.url = url;
        return this;
    }
}
