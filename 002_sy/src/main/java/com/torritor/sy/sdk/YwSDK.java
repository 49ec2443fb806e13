/*
 * Delegates to WxSDK, so both entries share one SdkFactory instance.
 */
package com.torritor.sy.sdk;

import com.torritor.sy.sdk.core.factory.SdkFactory;

/**
 * 悦玩平台 SDK 入口。插件中只有一套 SDK 工厂（SyGlobalUtils 为进程内单例），悦玩平台使用同一个实例
 */
public final class YwSDK {

    private YwSDK() {
    }

    public static SdkFactory getInstance() {
        return WxSDK.getInstance();
    }
}
