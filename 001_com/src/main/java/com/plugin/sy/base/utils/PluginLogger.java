/*
 * Static wrappers for error and warning logging, so callers pass only a message and every line
 * shares one tag.
 */
package com.plugin.sy.base.utils;

import android.util.Log;

import com.plugin.sy.base.PluginConstant;

/**
 * Logs under PluginConstant.TAG. A null message is logged as "null".
 */
public final class PluginLogger {

    private PluginLogger() {
    }

    public static void e(String msg) {
        Log.e(PluginConstant.TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(PluginConstant.TAG, String.valueOf(msg));
    }
}
