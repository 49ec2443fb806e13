package com.sy.core.lib.listener;

import com.plugin.sy.base.core.fun.auth.AuthInfo;
import com.plugin.sy.base.core.fun.auth.Result;

/**
 * Login outcome with result, auth data, error text and restart-login flag.
 */
public interface OnSdkLoginListener {
    void loginResult(Result result, AuthInfo authInfo, String errorMsg, boolean isRestartLogin);
}
