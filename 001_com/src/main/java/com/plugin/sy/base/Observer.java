/*
 * Callback that receives the HZObservable that changed and its untyped notification argument.
 */
package com.plugin.sy.base;

public interface Observer {
    void update(HZObservable o, Object arg);
}
