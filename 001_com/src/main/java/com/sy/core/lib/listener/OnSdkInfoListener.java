/*
 * Callback carrying a success flag, an SdkInfo payload and a message.
 */
package com.sy.core.lib.listener;

import com.plugin.sy.base.core.fun.init.SdkInfo;

public interface OnSdkInfoListener {
    void loadMsg(boolean success, SdkInfo data, String msg);
}
