/*
 * Base Retrofit callback that moves every result onto MAIN_HANDLER before subclasses see it.
 * Successful responses are first checked for an expired-token code in SyResp, then handed to the
 * abstract onResponse(T). Failures are logged according to the kind of exception. An optional
 * RegisterEventFinish is told once per call, after a handled body or from onFailure. execute gives
 * the same routing for a synchronous call.
 */
package com.torritor.sy.sdk.core.http;

import android.util.Log;
import android.widget.Toast;

import com.blankj.utilcode.util.GsonUtils;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.InitRegister;
import com.torritor.sy.sdk.core.exception.SyException;
import com.torritor.sy.sdk.core.exception.SyHttpIoException;
import com.torritor.sy.sdk.core.http.converter.gson.RespJsonSyntaxException;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * @param <T> 返回实体对象类型
 */
public abstract class EntityCallback<T> implements Callback<T> {
    private static final String TAG = DebugLogPrintInterceptor.TAG;

    /**
     * Shared with WebRequestFactoryImpl; HANDLER is set to this same handler by both constructors.
     */
    protected final SyHandler MAIN_HANDLER = WebRequestFactoryImpl.MAIN_HANDLER;

    protected final SyHandler HANDLER;

    private InitRegister.RegisterEventFinish eventRegister;

    public EntityCallback() {
        HANDLER = MAIN_HANDLER;
    }

    public EntityCallback(InitRegister.RegisterEventFinish eventRegister) {
        this.HANDLER = MAIN_HANDLER;
        this.eventRegister = eventRegister;
    }

    /**
     * 同步执行
     */
    public static <T> void execute(final Call<T> call, final EntityCallback<T> entityCallback) {
        // Runs the call on the caller's thread; only code 200 counts as success, so 204 reaches
        // onFailure with a message like "code:204 msg:No Content".
        try {
            retrofit2.Response<T> response = call.execute();
            if (200 == response.code()) {
                entityCallback.onResponse(call, response);
            } else {
                entityCallback.onFailure(call, new SyHttpIoException(String.format(Locale.CHINA, "code:%d msg:%s", response.code(), response.message())));
            }
        } catch (IOException e) {
            entityCallback.onFailure(call, e);
        }
    }

    @Override
    public void onResponse(@NotNull Call<T> call, @NotNull retrofit2.Response<T> response) {
        final HttpUrl requestUrl = call.request().url();
        Log.w(TAG, "请求链接: " + requestUrl);
        // The URL text is passed with the task and also logged before posting, so a request can be
        // traced even if the task runs late.
        MAIN_HANDLER.post("请求链接：" + requestUrl.toString(),() -> {
            try {
                if (response.isSuccessful()) {
                    try {
                        final T body = response.body();
                        // When the token check handles the body, onFailure has already been called
                        // and will finish eventRegister, so the subclass and the finish below are
                        // skipped.
                        if (tokenStatusCheck(call, body)) {
                            return;
                        }
                        Log.w(TAG, "请求链接:" + GsonUtils.toJson(body));
                        onResponse(body);
                        if (eventRegister != null) {
                            try {
                                eventRegister.finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions from the subclass's onResponse(T) are routed to onFailure, so
                        // eventRegister is still finished.
                        onFailure(call, e);
                    }
                } else {
                    // The HttpException cause lets onFailure log the status code in its third
                    // branch.
                    onFailure(call, new SyHttpIoException(new HttpException(response)));
                }
            } finally {
                // onFailure posts its own task, so invokeFinally runs before any failure logging
                // or eventRegister finish queued by it.
                invokeFinally();
            }
        });
    }

    public abstract void onResponse(@NotNull T body) throws Exception;

    /**
     * Returns true when the body has been fully handled as an expired login. Bounds are exclusive:
     * ret 501 to 504 trigger it, while 500 and 505 do not.
     */
    private boolean tokenStatusCheck(@NotNull Call<T> call, T body) {
        if (body instanceof SyResp<?>) {
            final SyResp<?> resp = (SyResp<?>) body;
            final Integer ret = resp.getRet();
            if (ret != null && ret > 500 && ret < 505) {
                SyGlobalUtils.event().logout(false, true);
                onFailure(call, new SyException("token 异常，需要重新登录 " + resp.getMsg()));
                // The toast goes through SyHandler.getUi() rather than MAIN_HANDLER, and its
                // errors are swallowed so they cannot break the callback.
                SyHandler.getUi().post(() -> {
                    try {
                        Toast.makeText(SyGlobalUtils.syUtil().application(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFailure(@NotNull Call<T> call, @NotNull Throwable t) {
        // Always posts, so callers on any thread get finish and logging on MAIN_HANDLER.
        MAIN_HANDLER.post(() -> {
            if (eventRegister != null) {
                try {
                    //发生异常
                    eventRegister.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A raw HttpException is checked before a SyHttpIoException wrapping one; both log the
            // status code.
            if (t instanceof HttpException) {
                Response response = ((HttpException) t).response();
                Log.e(TAG, response != null ? "http异常:[" + response.code() + "]" + call.request().url() : "http异常:", t);
            } else if (t instanceof RespJsonSyntaxException) {
                String msg = "格式转换异常：\nurl:" + call.request().url();
                Log.e(TAG, msg + "\nresult body:" + ((RespJsonSyntaxException) t).getResponseBody(), t);
            } else if(t instanceof SyHttpIoException && t.getCause() instanceof HttpException){
                HttpException exception = (HttpException) t.getCause();
                Response response = exception.response();
                Request request = call.request();
                // Retrofit's HttpException.response() may be null, so response.code() can throw
                // here; the error is printed instead of logged.
                try {
                    Log.e(TAG, String.format(Locale.CHINA,"请求异常: [%s/%d]%s %s", request.method(), response.code(), request.url(),t.getMessage()),t);
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                Request request = call.request();
                Log.e(TAG, String.format("请求异常: [%s]%s %s", request.method(), request.url(),t.getMessage()), t);
            }
        });
    }


    /**
     * Empty hook that subclasses override to run after each posted response task.
     */
    public void invokeFinally() {

    }
}
