/*
 * Returns SDK info together with a success flag and a message string.
 */
package com.torritor.fx.sdk.core.listener;

import com.torritor.fx.sdk.core.entity.FxSdkInfo;

/**
 * SDK信息
 */
public interface SdkInfoCallback {
    void loadMsg(boolean success, FxSdkInfo sdkInfo, String msg);
}
