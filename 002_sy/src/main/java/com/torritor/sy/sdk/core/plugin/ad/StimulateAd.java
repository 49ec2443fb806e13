/*
 * Holds one StimulateAdPlugin built by Auto.proxy when the class loads; singleInstance always
 * returns that same object.
 */
package com.torritor.sy.sdk.core.plugin.ad;

import com.torritor.auto.service.Auto;

/**
 * 激励广告插件入口；未接入插件时为空实现
 */
public class StimulateAd {

    private static final StimulateAdPlugin EMPTY_FACTORY = Auto.proxy(StimulateAdPlugin.class);

    public static StimulateAdPlugin singleInstance() {
        return EMPTY_FACTORY;
    }
}
