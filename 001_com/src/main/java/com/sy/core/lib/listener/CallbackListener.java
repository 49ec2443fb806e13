/*
 * Generic one-method callback that receives a single result of type T.
 */
package com.sy.core.lib.listener;

public interface CallbackListener<T> {
    void invoke(T result);
}
