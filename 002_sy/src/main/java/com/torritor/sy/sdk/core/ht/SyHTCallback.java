/*
 * Callback with a single method that receives whether a protection switch ended up on.
 */
package com.torritor.sy.sdk.core.ht;

/**
 * 初始化结果回调，true 为已开启
 */
public interface SyHTCallback {

    void result(boolean result);
}
