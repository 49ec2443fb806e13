/*
 * Eagerly created process-wide singleton that hands the UtilFactory to channel plugins;
 * getUtilFactory returns null until setUtilFactory runs, and a later set replaces the earlier one.
 */
package com.torritor.sy.sdk.core.plugin.channel;

import com.torritor.sy.sdk.core.factory.UtilFactory;

/**
 * 渠道信息，持有工具集供渠道插件使用
 */
public class ChannelMessage {

    private static final ChannelMessage INSTANCE = new ChannelMessage();

    private UtilFactory utilFactory;

    public static ChannelMessage instance() {
        return INSTANCE;
    }

    public void setUtilFactory(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    public UtilFactory getUtilFactory() {
        return utilFactory;
    }
}
