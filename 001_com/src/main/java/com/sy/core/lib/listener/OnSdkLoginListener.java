package com.sy.core.lib.listener;

import com.plugin.sy.base.core.fun.auth.AuthInfo;
import com.plugin.sy.base.core.fun.auth.Result;

/**
 * Login outcome with result, auth data, error text and tokenChange flag.
 */
public interface OnSdkLoginListener {
    void loginResult(Result result, AuthInfo data, String error, boolean tokenChange);
}
