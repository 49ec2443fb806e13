/*
 * Enumerates payment outcomes: success, failure, cancel, and a separate NONE value.
 */
package com.plugin.sy.base.core.fun.pay;

/**
 * 支付结果
 *
 */
public enum PayResult {
    SUCCESS,
    FAILURE,
    CANCEL,
    NONE
}
