/*
 * Plugin load callback: success without data, or failure with error text.
 */
package com.sy.core.lib.listener;

public interface OnPluginLoadListener {
    void onSuccess();
    void onFail(String error);
}
