/*
 * Two-outcome listener: success with data, or failure with a string code and message.
 */
package com.torritor.sy.sdk.core.listener;

public interface SyCallbackStatusListener<T> {
    void success(T data);

    void fail(String code, String msg);
}
