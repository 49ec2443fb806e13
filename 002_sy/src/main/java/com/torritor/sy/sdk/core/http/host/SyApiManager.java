/*
 * Walks a comma-separated list of fallback base URLs, asking each for the host list with the app
 * key and sign until one answers with ret 1. The next host is tried only from the previous
 * attempt's failure path, so requests run one after another, never in parallel. The callback gets
 * the first good body, or the last host's error once every host has failed.
 */
package com.torritor.sy.sdk.core.http.host;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.sdk.core.exception.SyHttpIoException;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.api.SyApi;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 依次向备用链接（ReqServer.SY_HOST_URLS，逗号分隔）请求业务域名列表，直到一个成功
 */
public class SyApiManager {
    private static final String TAG = "sy-host";
    private final UtilFactory utilFactory;
    private final String[] hosts;
    private final SyRequestCallback<SyResp> callback;

    private SyApiManager(UtilFactory utilFactory, String urls, SyRequestCallback<SyResp> callback) {
        this.utilFactory = utilFactory;
        // Example: "a.com, b.com" gives "a.com" and " b.com"; the leading space is removed by
        // trim() when the call is built.
        this.hosts = TextUtils.isEmpty(urls) ? new String[0] : urls.split(",");
        this.callback = callback;
    }

    public static SyApiManager getInstance(Context context, UtilFactory utilFactory, String urls,
                                           SyRequestCallback<SyResp> callback) {
        return new SyApiManager(utilFactory, urls, callback);
    }

    public void compensateRequest(String appKey, String verifySign) {
        request(0, appKey, verifySign);
    }

    private void request(final int index, final String appKey, final String verifySign) {
        // Past the end, including when there are no hosts at all, only a log line is written and
        // the callback is not called.
        if (index >= hosts.length) {
            Log.e(TAG, "compensateRequest: no host left");
            return;
        }
        // Captured for the async callback, which reports failure only on the last host and
        // otherwise moves on.
        final boolean last = index == hosts.length - 1;
        Call<SyResp> call;
        try {
            call = utilFactory.http().create(hosts[index].trim(), SyApi.class, 10, TimeUnit.SECONDS)
                    .queryHostList(appKey, verifySign);
        } catch (Exception e) {
            // A host that cannot even build a call is skipped synchronously.
            Log.e(TAG, "compensateRequest: bad host " + hosts[index], e);
            request(index + 1, appKey, verifySign);
            return;
        }
        call.enqueue(new Callback<SyResp>() {
            @Override
            public void onResponse(Call<SyResp> call, Response<SyResp> response) {
                SyResp body = response.body();
                // Needs HTTP 2xx, a parsed body and ret exactly 1; ret 0 or null goes through
                // onFailure so the next host gets a turn.
                if (response.isSuccessful() && body != null && body.getRet() != null && body.getRet() == 1) {
                    callback.onResponse(body);
                } else {
                    onFailure(call, new SyHttpIoException("resp code " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<SyResp> call, Throwable t) {
                Log.w(TAG, "queryHostList fail: " + hosts[index] + " " + t.getMessage());
                if (last) {
                    callback.onFailure(call, t);
                } else {
                    request(index + 1, appKey, verifySign);
                }
            }
        });
    }
}
