/*
 * No-argument completion callback, short enough to be written as a lambda.
 */
package com.torritor.fx.sdk.core.listener;

/**
 * 初始化完成
 */
public interface InitCallback {
    void initFinish();
}
