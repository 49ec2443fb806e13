/*
 * Each setter returns this, so values can be chained, as in new
 * SyWebThirdLoginMsg().setUserName(a).setPassword(b).setOrigncv(c). No getters are declared.
 */
package com.torritor.sy.sdk.core.web.login;

/**
 * 第三方登录成功后交给渠道的账号信息
 */
public class SyWebThirdLoginMsg {
    private String userName;
    private String password;
    private String origncv;

    public SyWebThirdLoginMsg setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public SyWebThirdLoginMsg setPassword(String password) {
        this.password = password;
        return this;
    }

    public SyWebThirdLoginMsg setOrigncv(String origncv) {
        this.origncv = origncv;
        return this;
    }
}
