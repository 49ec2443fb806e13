/*
 * Single-method hook that hands a module the Application to set itself up with.
 */
package com.torritor.sy.sdk.core.listener;

import android.app.Application;

/**
 * 应用初始化时调用的模块
 */
public interface ApplicationInit {
    void init(Application application);
}
