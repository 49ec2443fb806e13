package com.torritor.sy.sdk.core.fun;

/**
 * 事件模块标记接口。实现类按其子接口注册到 SyEvent 代理上。
 */
public interface SyEventCallback {
}
