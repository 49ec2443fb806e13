/*
 * Single-method callback that returns one result of type T and can be written as a lambda.
 */
package com.torritor.fx.sdk.core.listener;

public interface CallbackListener<T> {
    void invoke(T result);
}
