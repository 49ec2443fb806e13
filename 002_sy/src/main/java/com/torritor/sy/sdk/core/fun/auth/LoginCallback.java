/*
 * Receives the login outcome, the auth data, an error message and whether login was restarted.
 */
package com.torritor.sy.sdk.core.fun.auth;

import com.plugin.sy.base.core.fun.auth.AuthInfo;
import com.plugin.sy.base.core.fun.auth.Result;

/**
 * 登录结果回调
 */
public interface LoginCallback {

    void loginResult(Result result, AuthInfo authInfo, String errorMsg, boolean isRestartLogin);
}
