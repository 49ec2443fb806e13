/*
 * Read-only pair of account id and password with no setters, so both are filled when the response
 * is parsed.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 三方登录结果；password 为 Base64(DES)
 */
public class ThirdLoginMessage {
    private String accountId;
    private String password;

    public String getAccountId() {
        return accountId;
    }

    public String getPassword() {
        return password;
    }
}
