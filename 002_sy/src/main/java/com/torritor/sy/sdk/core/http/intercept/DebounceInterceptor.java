/*
 * Rejects a repeat call to a Retrofit method marked with DebounceRequest when it arrives sooner
 * than that annotation's durationMs after the last accepted call with the same key. Every other
 * request passes through unchanged. intercept reads the Retrofit Invocation tag to find the
 * method, and getInterfaceIdentifier builds a key from the HTTP verb plus the path template.
 * intercept then checks and updates a timestamp map that all requests share through the one
 * singleton instance. A rejected call throws before the chain proceeds, so it never reaches the
 * network.
 */
package com.torritor.sy.sdk.core.http.intercept;

import android.util.Log;

import com.torritor.sy.sdk.core.http.DebounceRequest;
import com.torritor.sy.sdk.core.http.RequestDebouncedException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Invocation;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HTTP;
import retrofit2.http.OPTIONS;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class DebounceInterceptor implements Interceptor {
    /**
     * volatile so that a thread seeing a non-null value in the unlocked check also sees the fully
     * constructed object.
     */
    private static volatile DebounceInterceptor instance;
    private final String TAG = "sy-DebounceInterceptor";
    /**
     * Maps a key such as "GET:api/users" to the wall-clock millis of the last accepted call for
     * that key. Entries are only added or overwritten here.
     */
    private final ConcurrentHashMap<String, Long> lastRequestTimestamps = new ConcurrentHashMap<>();

    private DebounceInterceptor() {
    }

    /**
     * 获取单例实例
     */
    public static DebounceInterceptor getInstance() {
        if (instance == null) {
            synchronized (DebounceInterceptor.class) {
                if (instance == null) {
                    instance = new DebounceInterceptor();
                }
            }
        }
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Retrofit attaches this tag to the requests it builds. Requests made directly through
        // OkHttp have none, so they pass through with a warning.
        Invocation invocation = request.tag(Invocation.class);
        if (invocation == null) {
            Log.w(TAG, "Invocation tag is null. Request: " + request.url());
            return chain.proceed(request);
        }

        Method method = invocation.method();
        DebounceRequest debouncedAnnotation = method.getAnnotation(DebounceRequest.class);

        if (debouncedAnnotation == null) {
            return chain.proceed(request);
        }

        long debounceInterval = debouncedAnnotation.durationMs();
        String interfaceKey = getInterfaceIdentifier(method, request);

        // The check and the store run under one lock, so two calls at once cannot both pass
        synchronized (lastRequestTimestamps) {
            long currentTimeMillis = System.currentTimeMillis();
            Long lastTime = lastRequestTimestamps.get(interfaceKey);

            // Example with durationMs 500 and a last accepted time of 1000: a call at 1300 gives
            // 300, which is below 500, so it is rejected. A call at 1500 gives 500, which is not
            // below 500, so it passes. A rejected call leaves the stored time alone, so the window
            // is measured from the last accepted call.
            if (lastTime != null && (currentTimeMillis - lastTime < debounceInterval)) {
                Log.w(TAG, interfaceKey + " 请求频繁 Interval: " + (currentTimeMillis - lastTime) + "ms");
                throw new RequestDebouncedException("Request for " + request.url() + " was debounced. Please wait ");
            }

            lastRequestTimestamps.put(interfaceKey, currentTimeMillis);
        }
        // Runs outside the lock so the network call does not block other requests. The timestamp
        // is already stored even if this request then fails.
        return chain.proceed(request);
    }

    /**
     * 获取接口标识符，优先使用注解中的路径
     * <p>
     * 策略：
     * 1. 从方法注解中提取路径（如 @GET("api/users")）
     * 2. 如果无法提取，使用实际请求的路径作为备用
     */
    private String getInterfaceIdentifier(Method method, Request request) {
        // 方式1：尝试从 Retrofit 注解中提取路径
        for (Annotation annotation : method.getAnnotations()) {
            // The first annotation with a non-empty path wins. The value is the template, so
            // @GET("users/{id}") gives one shared key for every id.
            String path = null;

            if (annotation instanceof GET) {
                path = ((GET) annotation).value();
            } else if (annotation instanceof POST) {
                path = ((POST) annotation).value();
            } else if (annotation instanceof PUT) {
                path = ((PUT) annotation).value();
            } else if (annotation instanceof DELETE) {
                path = ((DELETE) annotation).value();
            } else if (annotation instanceof PATCH) {
                path = ((PATCH) annotation).value();
            } else if (annotation instanceof HEAD) {
                path = ((HEAD) annotation).value();
            } else if (annotation instanceof OPTIONS) {
                path = ((OPTIONS) annotation).value();
            } else if (annotation instanceof HTTP) {
                path = ((HTTP) annotation).path();
            }

            // An empty value, as with a bare @GET paired with an @Url parameter, moves on to the
            // next annotation and then to the real path.
            if (path != null && !path.isEmpty()) {
                // 组合 HTTP 方法和路径
                return request.method().toUpperCase() + ":" + path;
            }
        }

        // 方式2：如果无法从注解获取，使用实际路径
        // 这个路径不包含host
        Log.w(TAG, "无法从注解中获取路径: " + method.getName());
        // The fallback uses the concrete encoded path, without host or query. As a result,
        // /users/7 and /users/8 are debounced separately.
        return request.method().toUpperCase() + ":" + request.url().encodedPath();
    }
}
