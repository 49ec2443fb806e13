/*
 * Supplies the selected debug environment as a Config, a name plus a map of host entries; a Config
 * named test with one entry prints as test {KEY=value}.
 */
package com.torritor.sy.sdk.core.listener;

import java.util.Map;

/**
 * Debug 包的环境配置
 */
public interface DebugConfig {

    /**
     * 当前选中的配置
     */
    Config getConfig();

    class Config {
        private final String name;
        private final Map<String, String> hosts;

        public Config(String name, Map<String, String> hosts) {
            this.name = name;
            // Stored as given, not copied, so later changes to the caller's map show through
            // getHosts.
            this.hosts = hosts;
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getHosts() {
            return hosts;
        }

        @Override
        public String toString() {
            return name + " " + hosts;
        }
    }
}
