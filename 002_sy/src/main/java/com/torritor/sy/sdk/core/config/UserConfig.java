/*
 * Takes a util factory, a config factory and a SyHandler when built, but stores none of them and
 * has no behaviour.
 */
package com.torritor.sy.sdk.core.config;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

/**
 * User-scoped settings. ConfigFactory creates it; nothing reads it.
 */
public class UserConfig {

    public UserConfig(UtilFactory utilFactory, ConfigFactory configFactory, SyHandler handler) {
    }
}
