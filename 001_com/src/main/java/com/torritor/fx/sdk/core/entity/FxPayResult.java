/*
 * Four payment outcomes; NONE is a separate value from FAILURE and CANCEL.
 */
package com.torritor.fx.sdk.core.entity;

/**
 * 支付结果
 */
public enum FxPayResult {
    SUCCESS,
    FAILURE,
    CANCEL,
    NONE
}
