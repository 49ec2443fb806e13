/*
 * Read-only holder of a user's id, name, access token and authorize code; userId is an Integer, so
 * it can be null.
 */
package com.torritor.sy.sdk.core.web.login;

/**
 * 当前登录用户，以JSON保存在全局SharedPreferences中
 */
public class SyUserInfo {
    private Integer userId;
    private String userName;
    private String accessToken;
    /**
     * 登录时服务器签发，用于校验登录
     */
    private String authorizeCode;

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }
}
