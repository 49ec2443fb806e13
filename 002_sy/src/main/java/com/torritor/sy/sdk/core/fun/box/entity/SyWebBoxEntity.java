/*
 * Read-only box parameters passed in from the page: app key, box URL and route path. The class has
 * no setters.
 */
package com.torritor.sy.sdk.core.fun.box.entity;

/**
 * 页面传来的盒子参数
 */
public class SyWebBoxEntity {

    private String appKey;
    private String boxUrl;
    private String routePath;

    public String getAppKey() {
        return appKey;
    }

    public String getBoxUrl() {
        return boxUrl;
    }

    public String getRoutePath() {
        return routePath;
    }
}
