/*
 * Registration outcome with the same arguments as LoginCallback except the restart flag.
 */
package com.torritor.fx.sdk.core.listener;

import com.torritor.fx.sdk.core.entity.FxAuthInfo;
import com.torritor.fx.sdk.core.entity.FxResult;

/**
 * 注册结果
 */
public interface RegisterCallback {
    void loginResult(FxResult result, FxAuthInfo authInfo, String errorMsg);
}
