package com.torritor.sy.sdk.core.factory;

/**
 * 生命周期分发的基类
 */
public abstract class AbstractLifecycleManager implements ActivityLifecycle {
}
