/*
 * Generic single-value callback, the same shape as CallbackListener under another method name.
 */
package com.torritor.sy.sdk.core.listener;

public interface SDKInterfaceCallback<T> {
    void callback(T value);
}
