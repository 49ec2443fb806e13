/*
 * Reads the selected environment name from private shared preferences on every call, so a change
 * is picked up the next time getConfig runs. It then looks up that name's host map. The default
 * name applies when nothing is stored.
 */
package com.torritor.sy.sdk.core.fun.debug.config;

import android.content.Context;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.DebugConfig;

import java.util.Collections;
import java.util.Map;

/**
 * Debug 包的环境配置：按名称选择一组 host，所选名称保存在 SP 中，未选时用默认名称
 */
public class SyDebugConfigImpl implements DebugConfig {

    private final UtilFactory utilFactory;
    private final Map<String, Map<String, String>> hostConfigs;
    private final String defaultName;

    public SyDebugConfigImpl(UtilFactory utilFactory, Map<String, Map<String, String>> hostConfigs, String defaultName) {
        this.utilFactory = utilFactory;
        this.hostConfigs = hostConfigs;
        this.defaultName = defaultName;
    }

    @Override
    public Config getConfig() {
        String name = utilFactory.application()
                .getSharedPreferences(SyGlobalUtils.DEBUG_CONFIG_SP_NAME, Context.MODE_PRIVATE)
                .getString(SyGlobalUtils.DEBUG_CONFIG_SP_KEY, defaultName);
        // A stored name with no entry, such as one no longer in hostConfigs, gives an empty host
        // map instead of null. The name is kept as stored.
        Map<String, String> hosts = hostConfigs.get(name);
        return new Config(name, hosts == null ? Collections.emptyMap() : hosts);
    }
}
