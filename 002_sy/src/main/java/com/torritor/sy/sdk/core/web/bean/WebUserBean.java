/*
 * Holds one user_name value, readable only through its getter.
 */
package com.torritor.sy.sdk.core.web.bean;

/**
 * 网页登录过的账号
 */
public class WebUserBean {
    private String user_name;

    public String getUser_name() {
        return user_name;
    }
}
