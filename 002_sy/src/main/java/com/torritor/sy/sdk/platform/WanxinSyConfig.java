/*
 * Supplies fixed values to AbstractSyPlatformConfig: a test host and a release host for the
 * plugin, the service and privacy protocol page addresses, game behavior reporting switched on,
 * and account channel type 1. CurrentSyPlatformConfig holds the one instance and returns it.
 */
package com.torritor.sy.sdk.platform;

import com.torritor.auto.service.SingleInstance;
import com.torritor.sy.sdk.core.platform.AbstractSyPlatformConfig;

/**
 * The annotation's name and packages match CurrentSyPlatformConfig, and its impl names match the
 * SyPlatformConfig type that CurrentSyPlatformConfig.getInstance returns.
 */
@SingleInstance(
    name = "CurrentSyPlatformConfig",
    packageName = "com.torritor.sy.sdk.platform",
    implPackageName = "com.torritor.sy.sdk.core.platform",
    implSimpleName = "SyPlatformConfig")
public final class WanxinSyConfig extends AbstractSyPlatformConfig {

  private final static String SY_PLUGIN_DEBUG_HOST = "http://platform-cloud-test.test-cloud.example";

  private final static String SY_PLUGIN_RELEASE_HOST = "https://platform-cloud.cloud.example";

  private final static String PROTOCOL_USER_SERVER =
      "https://static.protocol.example/protocol/service.html";

  private final static String PROTOCOL_USER_PRIVATE = "https://h5.protocol.example/game/info/private";

  public WanxinSyConfig() {
    // Both superclass arguments are null, and AbstractSyPlatformConfig decides what that means.
    super(null, null);
  }

  /**
   * sy插件debug环境
   * */
  @Override
  public String syPluginDebugHost() {
    return SY_PLUGIN_DEBUG_HOST;
  }

  @Override
  public String syPluginReleaseHost() {
    return SY_PLUGIN_RELEASE_HOST;
  }

  @Override
  public String protocolUserServer() {
    return PROTOCOL_USER_SERVER;
  }

  @Override
  public String protocolUserPrivate() {
    return PROTOCOL_USER_PRIVATE;
  }


  @Override
  public boolean supportReportGameBehavior() {
    return true;
  }

  @Override
  public int accountChannelType() {
    return 1;
  }
}
