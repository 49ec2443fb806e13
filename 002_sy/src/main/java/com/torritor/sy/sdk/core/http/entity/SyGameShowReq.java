/*
 * Immutable request body of the app key and, when a user is logged in, the user id.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 游戏菜单、图标显示开关请求，未登录时不带用户
 */
public class SyGameShowReq {
    private final String appKey;
    private final Integer userId;

    public SyGameShowReq(String appKey, Integer userId) {
        this.appKey = appKey;
        this.userId = userId;
    }
}
