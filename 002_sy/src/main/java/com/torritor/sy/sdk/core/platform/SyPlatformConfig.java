/*
 * Lists the per-publisher values the core reads: protocol preference key names, storage names for
 * the URL, business and host caches, plugin hosts, a behavior-report switch and an account channel
 * type.
 */
package com.torritor.sy.sdk.core.platform;

/** Values and capability switches that are normally unique to each publisher package. */
public interface SyPlatformConfig {

    String protocolSpName();

    String protocolAgreeKey();

    String protocolUserServer();

    String protocolUserPrivate();

    String syUrlConfig();

    String spBusinessCache();

    String spBusinessList();

    String spHostCache();

    String spHostList();

    String syPluginReleaseHost();

    String syPluginDebugHost();

    boolean supportReportGameBehavior();

    int accountChannelType();
}
