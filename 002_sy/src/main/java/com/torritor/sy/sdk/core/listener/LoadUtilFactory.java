/*
 * Setter contract through which a component is handed its UtilFactory.
 */
package com.torritor.sy.sdk.core.listener;

import com.torritor.sy.sdk.core.factory.UtilFactory;

/**
 * 注册时由 SDKInvocationHandler 注入 util 实现
 */
public interface LoadUtilFactory {
    void setUtilFactory(UtilFactory utilFactory);
}
