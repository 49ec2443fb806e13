/*
 * Callback signalling an account switch; it passes no account details.
 */
package com.sy.core.lib.listener;

public interface OnSdkSwitchCallback {
    void switchAccount();
}
