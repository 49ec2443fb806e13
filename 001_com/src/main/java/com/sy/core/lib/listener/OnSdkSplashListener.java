/*
 * Callback signalling that the splash stage has finished, with no data.
 */
package com.sy.core.lib.listener;

public interface OnSdkSplashListener {
    void splashFinish();
}
