/*
 * Request body for clientPrepareConfig. Gson writes the fields under these names, and by default
 * leaves out user_id and role_id when they are null.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 客户端预加载配置请求
 */
public class ClientPrepareConfigReq {
    private int appkey;
    private Integer user_id;
    private String role_id;

    public void setAppkey(int appkey) {
        this.appkey = appkey;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }
}
