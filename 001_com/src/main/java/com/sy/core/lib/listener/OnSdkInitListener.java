/*
 * Callback invoked when SDK initialization finishes; it carries no data.
 */
package com.sy.core.lib.listener;

public interface OnSdkInitListener {
    void onInitFinish();
}
