/*
 * Activity rule kinds; SySDKConfig stores one as its current rule.
 */
package com.torritor.sy.sdk.core.entity;

public enum SDKConfigType {
    PAY_SUCCESS
}
