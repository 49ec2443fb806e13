/*
 * Generic callback with a data-carrying success path and a code-plus-reason failure path.
 */
package com.sy.core.lib.listener;

public interface CallbackStatusListener<T> {
    void success(T data);
    void fail(String code, String reason);
}
