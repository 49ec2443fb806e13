/*
 * Unchecked, so it passes out of proxy calls without a throws clause.
 */
package com.torritor.sy.sdk.core.exception;

/**
 * 由 SdkFactory 抛出时中止向模块的分发
 */
public class SyFunctionException extends RuntimeException {
    public SyFunctionException(String message) {
        super(message);
    }
}
