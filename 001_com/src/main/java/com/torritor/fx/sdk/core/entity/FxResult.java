/*
 * Four fixed login outcome constants, compared by identity like any enum.
 */
package com.torritor.fx.sdk.core.entity;

/**
 * 登录结果
 */
public enum FxResult {
    SUCCESS, FAILURE, CANCEL, UNKNOWN
}
