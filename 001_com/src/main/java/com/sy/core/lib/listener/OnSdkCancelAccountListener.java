/*
 * Account-cancellation callback carrying an integer result code and reason text.
 */
package com.sy.core.lib.listener;

public interface OnSdkCancelAccountListener {
    void cancellationAccountResult(int code, String reason);
}
