/*
 * Callback that receives the assembled SdkInfo, a success flag and a status message.
 */
package com.torritor.sy.sdk.core.fun.init;

import com.plugin.sy.base.core.fun.init.SdkInfo;

public interface SdkInfoCallback {

    void loadMsg(boolean isSuccess,SdkInfo sdkInfo, String msg);
}
