/*
 * Encrypts request bodies and decrypts responses only for requests whose "encrypt-version" header
 * is "v1"; everything else passes through. The current millisecond time is sent as a "timestamp"
 * header and, hashed with SHA-256, keys AES with one shared IV. The same timestamp therefore
 * decrypts the reply. A v1 JSON reply has its Base64 msg decoded and its encrypted content
 * decrypted, and is rebuilt as plain SyResp JSON.
 */
package com.torritor.sy.sdk.core.http;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torritor.sy.sdk.core.utils.Safe;
import com.torritor.sy.sdk.core.utils.Utils;

import org.jetbrains.annotations.NotNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.spec.IvParameterSpec;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * 这个层面进行加密
 */

public class SecretInterceptor implements Interceptor {

    public static final String TAG = "sy-http-secret";
    /**
     * Fixed once for the class and used for both directions, so request and response differ only
     * by timestamp key.
     */
    public static final IvParameterSpec DEFAULT_IV = Safe.aes().defaultIv();

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        final Request request = chain.request();
        final String encryptVersion = request.header("encrypt-version");
        // Only the exact value "v1" is handled; a missing header or "V1" leaves the request and
        // response unchanged.
        if (TextUtils.isEmpty(encryptVersion) || !"v1".equals(encryptVersion)) {
            return chain.proceed(request);
        }
        //timestamp添加到头
        final String timestamp = System.currentTimeMillis() + "";
        final RequestBody requestBody = request.body();
        if (requestBody != null) {
            final Buffer sink = new Buffer();
            requestBody.writeTo(sink);
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The whole plain body is read into memory as bytes before encryption.
            sink.copyTo(outputStream);
            final byte[] data = outputStream.toByteArray();
            outputStream.close();
            // Line breaks in the Base64 text are stripped so the JSON string stays on one line; a
            // failed encryption yields {"data":""}.
            final String encryptedJson = String.format("{\"data\":\"%s\"}", encode(data, timestamp).replace("\n", "").trim());
            final Request req = request.newBuilder()
                    .method(request.method(), RequestBody.create(encryptedJson.getBytes(StandardCharsets.UTF_8), MediaType.get("application/json; charset=UTF-8")))
                    .addHeader("timestamp", timestamp)
                    .build();
            Response response = chain.proceed(req);
            final String encryptVersionRes = response.header("encrypt-version");
            // Only a reply that also says v1 is decrypted; otherwise it is returned as received.
            if ("v1".equals(encryptVersionRes)) {
                final ResponseBody body = response.body();
                // String.valueOf turns a missing content type into "null", which fails the JSON
                // check and skips decryption.
                if (body != null && String.valueOf(body.contentType()).startsWith("application/json")) {
                    // string() consumes the original body, so a rebuilt body must replace it
                    // below.
                    final String json = body.string();
                    final SyResp<String> syResp = Utils.gson.fromJson(json, new TypeToken<SyResp<String>>() {
                    }.getType());
                    final String content = syResp.getContent();
                    final String msg = syResp.getMsg();
                    final byte[] msgBytes = Utils.Base64.decode(msg);
                    syResp.setMsg(new String(msgBytes));
                    // Decrypted with the key from this request's timestamp; a null result from AES
                    // becomes an empty string.
                    if (content != null) {
                        syResp.setContent(decrypt(content, timestamp));
                    }
                    // msg is written as a JSON string, so quotes, backslashes and newlines in it stay valid
                    final String decryptedJson = String.format(Locale.CHINA, "{\"ret\":%d,\"msg\":%s,\"content\":%s}", syResp.getRet(), Utils.gson.toJson(syResp.getMsg()), syResp.getContent());
                    final ResponseBody responseBody = ResponseBody.create(decryptedJson, body.contentType());
                    return response.newBuilder().body(responseBody).build();
                }
            }
            return response;
        }
        // A v1 request without a body is sent unchanged, without a timestamp header, and its reply
        // is not decrypted.
        return chain.proceed(request);
    }

    private String encode(byte[] src, String key) {
        final byte[] byteKey = Safe.calculateToByte(key, Safe.Type.SHA_256);
        final byte[] encrypted = Safe.aes().encrypt(src, byteKey, DEFAULT_IV);
        // The key is the SHA-256 of the timestamp text; a null ciphertext gives an empty string.
        return encrypted == null ? "" : new String(Utils.Base64.encode(encrypted),StandardCharsets.UTF_8);
    }

    private String decrypt(String srcStr, String key) {
        final byte[] base64EncBytes = Utils.Base64.decode(srcStr);
        final byte[] byteKey = Safe.calculateToByte(key, Safe.Type.SHA_256);
        final byte[] decrypted = Safe.aes().decrypt(base64EncBytes, byteKey, DEFAULT_IV);
        return decrypted == null ? "" : new String(decrypted, StandardCharsets.UTF_8);
    }

}
