/*
 * Method annotation, readable at runtime, that gives in milliseconds how long repeat requests to
 * the same endpoint are refused.
 */
package com.torritor.sy.sdk.core.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口防抖：同一接口在 durationMs 内的重复请求被拒绝（见 DebounceInterceptor）
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DebounceRequest {
    long durationMs();
}
