/*
 * Request body holding only the app key, set through a chained setter.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 适龄提醒请求
 */
public class SySuitAgeReq {
    private String appKey;

    public SySuitAgeReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }
}
