/*
 * Lets a platform list its debug Config sets, select one by flag and report its own name;
 * getDebugConfig may return null.
 */
package com.torritor.fx.sdk.core.listener;

import java.util.List;

/**
 * 平台调试配置
 */
public interface DebugConfig {

    List<Config> getDebugConfigSet();

    Config getConfig();

    Config getConfig(String flag);

    String platformName();

    void setConfig(String configFlag);

    /**
     * 一组调试配置
     */
    interface Config {
    }
}
