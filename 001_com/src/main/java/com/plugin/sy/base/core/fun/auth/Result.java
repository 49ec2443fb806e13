/*
 * Enumerates login outcomes, including a no-network case and NONE.
 */
package com.plugin.sy.base.core.fun.auth;

/**
 * 登录结果
 *
 */
public enum Result {
        SUCCESS, FAILURE, CANCEL, NOT_NETWORK, NONE
}
