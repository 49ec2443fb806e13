/*
 * Wraps a Gson parse failure together with the full response text, so error handlers can log or
 * inspect what the server sent.
 */
package com.torritor.sy.sdk.core.http.converter.gson;

import java.io.IOException;

/**
 * 响应体无法转换为目标类型；带原始响应体。
 * IOException 使同步 execute() 也走 onFailure。
 */
public class RespJsonSyntaxException extends IOException {
    private final String responseBody;

    public RespJsonSyntaxException(String responseBody, Throwable cause) {
        super(cause);
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
