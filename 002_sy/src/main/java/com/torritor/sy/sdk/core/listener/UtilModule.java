/*
 * Argument-free setup hook, run in a later phase than construction.
 */
package com.torritor.sy.sdk.core.listener;

/**
 * 工具模块；util 全部注册完成后由 AbstractSDKFactory 调用 constructorInit
 */
public interface UtilModule {
    void constructorInit();
}
