package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场插件回调类型，由插件实现与调用
 */
public interface ThirdPayResultListener {
}
