/*
 * makeInstance hands back the YwSDK instance. The sy SDK's own DebugConfig type is adapted to the
 * fx DebugConfig by wrapping it in YwSDKDebugConfig, and the base class's config is used when the
 * global utilities hold none.
 */
package com.torritor.fx.platform.yw;

import com.torritor.fx.platform.sy.base.BaseSyPlatform;
import com.torritor.fx.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.YwSDK;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.SdkFactory;

/**
 * 悦玩平台方式
 */

public class YwSyPlatform extends BaseSyPlatform {

    protected SdkFactory makeInstance() {
        return YwSDK.getInstance();
    }

    @Override
    public DebugConfig getDebugConfig() {
        com.torritor.sy.sdk.core.listener.DebugConfig debugConfig = SyGlobalUtils.instance().getDebugConfig();
        return null != debugConfig ? new YwSDKDebugConfig(debugConfig) : super.getDebugConfig();
    }
}
