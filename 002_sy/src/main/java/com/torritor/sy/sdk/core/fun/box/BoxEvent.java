/*
 * Box callbacks: reading the box login mode, and setting it from the server SDK config. Before
 * that init the mode may be null.
 */
package com.torritor.sy.sdk.core.fun.box;

import com.torritor.sy.sdk.core.fun.SyEventCallback;
import com.torritor.sy.sdk.core.fun.auth.LoginType;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;

/**
 * 盒子事件
 */
public interface BoxEvent extends SyEventCallback {

    LoginType getBoxType();

    void boxConfigInit(SdkConfig config);
}
