/*
 * Signals, with no arguments, that an initialization step has finished.
 */
package com.torritor.sy.sdk.core.listener;

public interface InitCallback {
    void initFinish();
}
