/*
 * Wraps every OkHttp call so that an IOException thrown further down the chain comes back as a
 * SyHttpIoException. Its message carries the request method, body media type and URL, plus the
 * body text when the type is listed in printMediaTypes. Successful responses pass through
 * untouched, and the original IOException is kept as the cause.
 */
package com.torritor.sy.sdk.core.http;

import com.torritor.sy.sdk.core.exception.SyHttpIoException;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * DebugLogPrintInterceptor
 * 主要是把异常输出具体的内容
 */

public class DebugLogPrintInterceptor implements Interceptor {
    public static final String TAG = "sy-http";

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        final HttpUrl url = request.url();
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            final Buffer sink = new Buffer();
            final RequestBody requestBody = request.body();
            // This request's own type, so concurrent or later failures report theirs
            MediaType mediaType = null;
            String body = "";
            if (requestBody != null && (mediaType = requestBody.contentType()) != null) {
                // The match is on the full media type string, so "application/json" prints its
                // body while "application/json; charset=UTF-8" does not, leaving body empty.
                if (Arrays.asList(printMediaTypes).contains(mediaType.toString())) {
                    // The request body is written again into a local buffer only to read it back
                    // as UTF-8 text.
                    requestBody.writeTo(sink);
                    body = sink.readUtf8();
                    try {
                        body = URLDecoder.decode(body, "utf-8");
                    } catch (IllegalArgumentException notEncoded) {
                        // e.g. a JSON "%" that starts no escape: printed as it is
                    }
                }
            }
            String msg;
            try {
                final String mediaTypeText = mediaType != null ? mediaType.toString() : "";
                msg = String.format("request [%s %s]%s : \nrequestBody: %s", request.method(), mediaTypeText, url.toString(), body);
            } catch (Exception formatError) {
                // A formatting failure must not hide the network error, so a short message is used
                // and the IOException below is still rethrown.
                msg = "format " + formatError.getMessage();
            }
            throw new SyHttpIoException(msg, e);
        }
    }

    private static final String[] printMediaTypes = {
            //表单数据
            "application/x-www-form-urlencoded",
            //json数据
            "application/json",
            //文本
            "application/text"
    };

}
