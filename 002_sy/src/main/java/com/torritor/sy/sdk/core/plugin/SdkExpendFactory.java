/*
 * Extension plugins receive activity lifecycle calls through ActivityLifecycle and are set up in
 * two stages, first with the Application, then with an Activity, optionally with a completion
 * callback.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;
import android.app.Application;

import com.torritor.sy.sdk.core.factory.ActivityLifecycle;

/**
 * 扩展插件（应用市场、CPS）的公共接口
 */
public interface SdkExpendFactory extends ActivityLifecycle {

    void initApplication(Application application);

    void init(Activity activity);

    /**
     * 插件初始化完成后回调 finish，只回调一次
     */
    void init(Activity activity, Runnable finish);
}
