/*
 * Init option holder whose splash flag defaults to true until a chained setter changes it.
 */
package com.plugin.sy.base.core.model;

public class SyInitConfig {
    /**
     * 是否使用闪屏
     */
    private boolean showSplash = true;

    public boolean isShowSplash() {
        return showSplash;
    }

    public SyInitConfig setShowSplash(boolean showSplash) {
        this.showSplash = showSplash;
        return this;
    }
}
