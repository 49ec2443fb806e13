/*
 * Adapts the plugin-side DebugConfig to the platform-side DebugConfig of the same simple name, so
 * the two are told apart by their fully qualified names. Reads go through the wrapped object on
 * every call and wrap the result in a new SyConfig; writes go straight to SharedPreferences.
 */
package com.torritor.fx.platform.yw;

import android.content.Context;

import com.torritor.fx.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.SyGlobalUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the plugin's debug config to the platform layer. Only the selected config is known to
 * the plugin, so the set holds that one; setConfig stores the name the plugin config reads.
 */
public class YwSDKDebugConfig implements DebugConfig {

    private final com.torritor.sy.sdk.core.listener.DebugConfig debugConfig;

    public YwSDKDebugConfig(com.torritor.sy.sdk.core.listener.DebugConfig debugConfig) {
        this.debugConfig = debugConfig;
    }

    @Override
    public List<Config> getDebugConfigSet() {
        // Never null: the list is empty when no config is selected, otherwise it holds one item.
        List<Config> list = new ArrayList<>();
        Config config = getConfig();
        if (config != null) {
            list.add(config);
        }
        return list;
    }

    @Override
    public Config getConfig() {
        com.torritor.sy.sdk.core.listener.DebugConfig.Config config = debugConfig.getConfig();
        return config == null ? null : new SyConfig(config);
    }

    @Override
    public Config getConfig(String flag) {
        com.torritor.sy.sdk.core.listener.DebugConfig.Config config = debugConfig.getConfig();
        // Matches by name against the current config only. With a current name of "test", "test"
        // returns a wrapper, while "prod" and a null flag both return null.
        return config != null && flag != null && flag.equals(config.getName()) ? new SyConfig(config) : null;
    }

    @Override
    public String platformName() {
        return "悦玩";
    }

    @Override
    public void setConfig(String configFlag) {
        // apply updates the in-memory copy at once and writes the file in the background. A null
        // configFlag removes the key.
        SyGlobalUtils.instance().getApplication()
                .getSharedPreferences(SyGlobalUtils.DEBUG_CONFIG_SP_NAME, Context.MODE_PRIVATE)
                .edit().putString(SyGlobalUtils.DEBUG_CONFIG_SP_KEY, configFlag).apply();
    }

    static class SyConfig implements Config {
        private final com.torritor.sy.sdk.core.listener.DebugConfig.Config config;

        SyConfig(com.torritor.sy.sdk.core.listener.DebugConfig.Config config) {
            this.config = config;
        }

        @Override
        public String toString() {
            return config.toString();
        }
    }
}
