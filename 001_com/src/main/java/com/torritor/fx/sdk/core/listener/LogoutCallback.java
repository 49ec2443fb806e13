/*
 * No-argument logout notice; WXinSDK adapts its own logout callback to this one.
 */
package com.torritor.fx.sdk.core.listener;

/**
 * 用户登出
 */
public interface LogoutCallback {
    void logout();
}
