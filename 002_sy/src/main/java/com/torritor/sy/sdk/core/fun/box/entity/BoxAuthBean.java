/*
 * Holds the authorization code read from a cloud-device auth file.
 */
package com.torritor.sy.sdk.core.fun.box.entity;

/**
 * 云设备授权文件内容
 */
public class BoxAuthBean {

    private String authorizationCode;

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
