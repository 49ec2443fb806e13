package com.torritor.sy.sdk.core.web.login;

/**
 * 当前登录用户，以JSON保存在全局SharedPreferences中
 */
public class SyUserInfo {
    private Integer userId;
    private String userName;
    private String accessToken;

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
