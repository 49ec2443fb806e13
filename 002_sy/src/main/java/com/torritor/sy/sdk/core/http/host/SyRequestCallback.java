/*
 * Result hook for SyApiManager: one success body, or the last failed call and its error.
 */
package com.torritor.sy.sdk.core.http.host;

import retrofit2.Call;

/**
 * SyApiManager 请求结果
 */
public interface SyRequestCallback<T> {
    void onResponse(T response);

    void onFailure(Call<T> call, Throwable t);
}
