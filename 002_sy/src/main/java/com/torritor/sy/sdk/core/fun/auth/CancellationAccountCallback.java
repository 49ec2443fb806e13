/*
 * Single callback that receives the account-cancellation outcome as a code and a message.
 */
package com.torritor.sy.sdk.core.fun.auth;

/**
 * 注销账号结果回调
 */
public interface CancellationAccountCallback {

    void cancellationAccountResult(int code, String msg);
}
