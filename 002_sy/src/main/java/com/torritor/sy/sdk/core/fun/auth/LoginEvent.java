/*
 * Login callbacks on the aggregated event: logout with restart and callback flags, choosing the
 * login mode from server config, and handing over the logged-in user.
 */
package com.torritor.sy.sdk.core.fun.auth;

import com.torritor.sy.sdk.core.fun.SyEventCallback;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

/**
 * 登录事件：登录态失效时退出登录；按服务端配置设定登录方式；登录页面登录成功后交回用户
 */
public interface LoginEvent extends SyEventCallback {

    void logout(boolean restartLogin, boolean isLogoutCallback);

    void setLoginType(SdkConfig config);

    void loginSuccess(SyUserInfo user);
}
