/*
 * Single-method callback that gives the account cancellation outcome as an int code and a message.
 */
package com.torritor.fx.sdk.core.listener;

/**
 * 注销账号结果
 */
public interface CancellationAccountCallback {
    void cancellationAccountResult(int code, String msg);
}
