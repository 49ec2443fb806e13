/*
 * Plugin contract for an alternative OAID source: availability check, name, parameter and util
 * setup, and an intercept that may take over delivering the OAID.
 */
package com.torritor.sy.sdk.core.plugin.custom.oaid;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.RequestOAIDCallback;

/**
 * 自定义 OAID 插件
 */
public interface CustomOaidPlugin {

    boolean isAvailable();

    String getPluginName();

    /**
     * @return true 由插件接管回调
     */
    boolean oaidIntercept(RequestOAIDCallback callback);

    void setUtilFactory(UtilFactory utilFactory);

    void setTTParams(String ttId, String ttChannelId, Integer ksOaidEnable);
}
