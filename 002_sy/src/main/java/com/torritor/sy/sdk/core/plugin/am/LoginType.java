package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场登录方式，由插件定义取值
 */
public enum LoginType {
}
