/*
 * Receives the user name and password produced by registration.
 */
package com.torritor.sy.sdk.core.fun.auth;

/**
 * 注册结果回调
 */
public interface RegisterCallback {

    void registerResult(String userName, String password);
}
