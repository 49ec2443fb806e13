/*
 * Two-way callback: success receives the data, and fail receives a string code and a message.
 */
package com.torritor.fx.sdk.core.listener;

/**
 * 成功时回传数据，失败时回传错误码与原因
 */
public interface CallbackStatusListener<T> {
    void success(T data);

    void fail(String code, String msg);
}
