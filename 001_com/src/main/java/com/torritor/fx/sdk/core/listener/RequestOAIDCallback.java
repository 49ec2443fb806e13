/*
 * Returns the device identifier string to whoever called getDeviceId.
 */
package com.torritor.fx.sdk.core.listener;

/**
 * 设备唯一标识（OAID）
 */
public interface RequestOAIDCallback {
    void invoke(String oaid);
}
