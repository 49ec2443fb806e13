/*
 * Error callbacks: installing the process-wide crash handler, and reporting exceptions the SDK
 * caught itself.
 */
package com.torritor.sy.sdk.core.fun.error.exce;

import android.app.Application;

import com.torritor.sy.sdk.core.fun.SyEventCallback;

/**
 * 异常事件：安装崩溃捕获，记录 SDK 内部异常
 */
public interface SyErrorEvent extends SyEventCallback {

    void syErrorInitApplication(Application application);

    void throwErr(Exception e);
}
