package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场插件的协议信息
 */
public interface SyAmProtocol {
}
