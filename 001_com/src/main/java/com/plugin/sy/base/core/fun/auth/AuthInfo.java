/*
 * Immutable holder for a login result: authorize code, user ID, name and access token. All four
 * are set once in the constructor and read back through getters.
 */
package com.plugin.sy.base.core.fun.auth;

public class AuthInfo {

    /**
     * 用于校验登录
     * SDK调起登录接口，返回参数：authorizeCode
     **/
    private final String authorizeCode;

    /**
     * 用户ID
     **/
    private final Integer userId;

    /**
     * 用户昵称
     **/
    private final String userName;

    /**
     * 访问令牌
     **/
    private final String accessToken;

    /**
     * Stores the arguments as given with no null checks, so any field may be null; unboxing a null
     * userId into an int throws NullPointerException.
     */
    public AuthInfo(
            String authorizeCode,
            Integer userId,
            String userName,
            String accessToken
    ) {
        this.authorizeCode = authorizeCode;
        this.userId = userId;
        this.userName = userName;
        this.accessToken = accessToken;
    }

    public String getAuthorizeCode() {
        return authorizeCode;
    }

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
