/*
 * Holds one tel value, readable only through its getter.
 */
package com.torritor.sy.sdk.core.web.bean;

/**
 * 网页登录过的手机号
 */
public class WebUserTelBean {
    private String tel;

    public String getTel() {
        return tel;
    }
}
