/*
 * No-argument notice sent through switchAccountYes and registered with
 * setSwitchingAccountListener.
 */
package com.torritor.fx.sdk.core.listener;

/**
 * 切换账号
 */
public interface SwitchAccountListener {
    void switchAccountYes();
}
