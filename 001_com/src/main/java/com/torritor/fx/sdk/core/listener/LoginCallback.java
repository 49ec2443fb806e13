/*
 * Login outcome callback carrying the status, the auth info, the error text and whether this login
 * is a restart.
 */
package com.torritor.fx.sdk.core.listener;

import com.torritor.fx.sdk.core.entity.FxAuthInfo;
import com.torritor.fx.sdk.core.entity.FxResult;

/**
 * 登录结果
 */
public interface LoginCallback {
    void loginResult(FxResult result, FxAuthInfo authInfo, String errorMsg, boolean isRestartLogin);
}
