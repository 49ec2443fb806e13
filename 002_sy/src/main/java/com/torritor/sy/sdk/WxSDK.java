/*
 * Builds one SdkFactory proxy around a WxSySdkFactory on first use and returns that same proxy to
 * every caller.
 */
package com.torritor.sy.sdk;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.wx.WxSySdkFactory;

/**
 * 玩心平台 SDK 入口。返回的是 WxSySdkFactory 的代理：每个调用都经过 AbstractSySDKFactory.invoke
 * 交给 SDKInvocationHandler，再分发到注册在该方法所属接口下的模块
 */
public final class WxSDK {

    /**
     * volatile so that the double-checked lock in getInstance never shows another thread a
     * half-built proxy.
     */
    private static volatile SdkFactory instance;

    private WxSDK() {
    }

    public static SdkFactory getInstance() {
        if (instance == null) {
            synchronized (WxSDK.class) {
                if (instance == null) {
                    instance = Auto.proxy(SdkFactory.class, new WxSySdkFactory());
                }
            }
        }
        return instance;
    }
}
