/*
 * Lets a caller check whether a preload succeeded, then display it.
 */
package com.plugin.sy.base.core.fun;

public interface PreloadCallback {

    boolean isPreloadSuccess();

    void show();
}
