package com.torritor.sy.sdk.core.factory;

/**
 * 业务模块标记，注册到 SDKInvocationHandler 后按接口分发调用
 */
public interface ModelFactory {
}
