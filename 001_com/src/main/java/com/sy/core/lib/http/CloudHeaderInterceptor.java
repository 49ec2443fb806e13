/*
 * Signs outgoing request bodies for OkHttp. When the body text looks like a JSON object, a fixed
 * key is appended, the MD5 hex digest of the result is sent as the CloudSign header, and CloudType
 * is set to 5. Requests without a body, or whose body is not wrapped in braces, pass through with
 * no added headers.
 */
package com.sy.core.lib.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class CloudHeaderInterceptor implements Interceptor {
    public CloudHeaderInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        HashMap<String, String> header = new HashMap<>();
        RequestBody requestBody = original.body();
        Buffer buffer = null;
        MediaType mediaType = null;
        String json = null;
        if (requestBody != null) {
            buffer = new Buffer();
            requestBody.writeTo(buffer);
            mediaType = requestBody.contentType();
            if (mediaType != null) {
                // The charset comes from the content type, and UTF-8 is used when the type or its
                // charset is absent.
                json = buffer.readString(mediaType.charset(StandardCharsets.UTF_8));
            } else {
                json = buffer.readString(StandardCharsets.UTF_8);
            }
        }

        if (json != null && !json.isEmpty()) {
            // The check is purely textual, so a body with surrounding whitespace or a top-level
            // JSON array is sent unsigned.
            if (json.startsWith("{") && json.endsWith("}")) {
                StringBuffer sb = new StringBuffer(json);
                addSignSecretKey(sb);
                if (sb.length() > 0) {
                    String sign = this.md5(sb.toString()).toLowerCase(Locale.getDefault());
                    builder.addHeader("CloudSign", sign);
                    builder.addHeader("CloudType", "5");
                }
            }
        }

        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        return chain.proceed(builder.build());
    }

    private void addSignSecretKey(StringBuffer sb) {
        sb.append("YOUR_SIGN_SECRET_KEY");
    }

    private String md5(String toBeCode) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(toBeCode.getBytes());
            StringBuilder sb = new StringBuilder();

            for (byte b : digest) {
                // Masking with 255 maps signed bytes to 0..255, and values up to 15 get a leading
                // zero so every byte gives two hex digits. For example, byte -1 becomes "ff" and
                // byte 10 becomes "0a", so a 16-byte digest yields 32 characters.
                int value = b & 255;
                if (value <= 15) {
                    sb.append("0").append(Integer.toHexString(value));
                } else {
                    sb.append(Integer.toHexString(value));
                }
            }

            toBeCode = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The caller still adds the empty string as the CloudSign header.
            return "";
        }

        return toBeCode;
    }
}
