/*
 * Reports either the exchanged third-party login message or the Throwable that stopped the
 * exchange.
 */
package com.torritor.sy.sdk.core.plugin;

import com.torritor.sy.sdk.core.web.login.SyWebThirdLoginMsg;

/**
 * 三方账号换取结果
 */
public interface SyThirdLoginCallback {

    void loginSuccess(SyWebThirdLoginMsg msg);

    void loginFailure(Throwable t);
}
