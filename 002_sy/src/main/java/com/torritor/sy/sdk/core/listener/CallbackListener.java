/*
 * Generic single-method callback that delivers one result of type T.
 */
package com.torritor.sy.sdk.core.listener;

public interface CallbackListener<T> {
    void invoke(T result);
}
