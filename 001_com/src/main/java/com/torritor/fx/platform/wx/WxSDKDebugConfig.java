/*
 * A DebugConfig with no debug settings: an empty list, null from both lookups, an empty platform
 * name, and a setConfig that ignores its flag.
 */
package com.torritor.fx.platform.wx;

import com.torritor.fx.sdk.core.listener.DebugConfig;

import java.util.Collections;
import java.util.List;

public class WxSDKDebugConfig implements DebugConfig {
    @Override
    public List<Config> getDebugConfigSet() {
        return Collections.emptyList();
    }

    @Override
    public Config getConfig() {
        return null;
    }

    @Override
    public Config getConfig(String flag) {
        return null;
    }

    @Override
    public String platformName() {
        return "";
    }

    @Override
    public void setConfig(String configFlag) {
    }
}
