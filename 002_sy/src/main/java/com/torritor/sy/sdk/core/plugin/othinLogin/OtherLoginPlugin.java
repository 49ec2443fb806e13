/*
 * A plugin is initialized with the Application and reports readiness through InitCallback, names
 * its login type, then delivers an authorization code through LoginCodeCallback.
 */
package com.torritor.sy.sdk.core.plugin.othinLogin;

import android.app.Application;

/**
 * 其它登录方式插件（微信登录为 "wechat_login"）
 */
public interface OtherLoginPlugin {

    void init(Application application, InitCallback callback);

    String otherLoginType();

    /**
     * 授权码为空表示用户取消
     */
    void otherLogin(LoginCodeCallback callback);

    interface InitCallback {
        void initResult(boolean isInit);
    }

    interface LoginCodeCallback {
        void loginCode(String code);
    }
}
