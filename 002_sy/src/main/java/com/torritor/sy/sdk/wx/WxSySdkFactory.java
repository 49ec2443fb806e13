/*
 * Builds the SDK factory from this module's build constants and a WanxinSyConfig passed to the
 * base class. configParams converts the string-keyed host and URL-suffix tables in BuildConfig
 * into enum-keyed maps, bundled with the DEBUG flag. The debug config gets the debug host map and
 * default config name, and splash screens use the picture variant.
 */
package com.torritor.sy.sdk.wx;

import com.torritor.sy.sdk.core.AbstractSySDKFactory;
import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.entity.WebUrlSuffix;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.debug.config.SyDebugConfigImpl;
import com.torritor.sy.sdk.core.fun.splash.config.PictureSplashConfig;
import com.torritor.sy.sdk.core.fun.splash.config.SplashConfig;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.platform.WanxinSyConfig;

import java.util.Map;

public class WxSySdkFactory extends AbstractSySDKFactory {

    public static final String TAG = "sy-wx-config";

    public WxSySdkFactory() {
        super(new WanxinSyConfig());
    }

    @Override
    public ConfigParams configParams() {
        // Taken from the overridden makeWebUrlMap, so it holds the base entries plus this module's
        // suffixes.
        Map<WebUrlSuffix, String> webUrlMap = makeWebUrlMap();
        // Host keys are matched by name against ReqServer constants.
        Map<ReqServer, String> hostNameMap = Utils.stringMapToEnumMap(BuildConfig.HOST_CONFIG, ReqServer.class);
        return new ConfigParams(BuildConfig.DEBUG, hostNameMap, webUrlMap);
    }

    @Override
    protected DebugConfig getDebugConfig(UtilFactory utilFactory) {
        return new SyDebugConfigImpl(utilFactory, BuildConfig.DEBUG_HOST_CONFIG_MAP, BuildConfig.DEFAULT_CONFIG);
    }

    @Override
    public SplashConfig getSplashConfig() {
        return new PictureSplashConfig();
    }

    @Override
    protected Map<WebUrlSuffix, String> makeWebUrlMap() {
        Map<WebUrlSuffix, String> map = super.makeWebUrlMap();
        // putAll runs after the base map is built, so a suffix defined here replaces any base
        // entry with the same key.
        map.putAll(Utils.stringMapToEnumMap(BuildConfig.DEFAULT_URL_SUFFIX, WebUrlSuffix.class));
        return map;
    }

}
