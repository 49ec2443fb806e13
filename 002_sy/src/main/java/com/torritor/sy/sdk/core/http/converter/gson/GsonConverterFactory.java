/*
 * Retrofit converter factory that uses one Gson instance for every request and response type.
 * Responses are read fully into a string first, so the raw text can go with the error if parsing
 * fails. Requests are serialized to JSON with a UTF-8 JSON media type.
 */
package com.torritor.sy.sdk.core.http.converter.gson;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Gson 转换器；转换失败抛出带原始响应体的 RespJsonSyntaxException
 */
public final class GsonConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static GsonConverterFactory create(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return body -> {
            // Reading the whole body up front is what lets the raw text be attached to the error
            // below.
            String json = body.string();
            try {
                return gson.fromJson(json, type);
            } catch (JsonParseException e) {
                // Only JsonParseException is wrapped here, and the wrapper is an IOException, so
                // the call fails like any network error.
                throw new RespJsonSyntaxException(json, e);
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return value -> RequestBody.create(gson.toJson(value, type), MEDIA_TYPE);
    }
}
