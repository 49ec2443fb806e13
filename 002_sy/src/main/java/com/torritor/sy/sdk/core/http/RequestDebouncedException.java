/*
 * Carries only a message and, being an IOException, takes the normal network failure path.
 */
package com.torritor.sy.sdk.core.http;

import java.io.IOException;

/**
 * 请求被防抖拒绝；IOException 才能从拦截器交给 Callback.onFailure
 */
public class RequestDebouncedException extends IOException {
    public RequestDebouncedException(String message) {
        super(message);
    }
}
