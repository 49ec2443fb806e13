/*
 * Keeps one WanxinSyConfig as the SyPlatformConfig. The enum constant is built once, when
 * SingleEnum is first initialized, and getInstance returns that same object on every call.
 */
package com.torritor.sy.sdk.platform;

import com.torritor.sy.sdk.core.platform.SyPlatformConfig;

public final class CurrentSyPlatformConfig {

  public static SyPlatformConfig getInstance() {
    return SingleEnum.Single.instance;
  }

  private enum SingleEnum {
    Single(new WanxinSyConfig());

    private final SyPlatformConfig instance;

    SingleEnum(WanxinSyConfig instance) {
      this.instance = instance;
    }
  }
}
