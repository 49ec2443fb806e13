/*
 * Base for splash content: subclasses build the view, which stays up getDuration milliseconds,
 * 2000 unless overridden.
 */
package com.torritor.sy.sdk.core.fun.splash.config;

import android.app.Activity;
import android.view.View;

/**
 * SDK 闪屏页配置：页面内容与展示时长
 */
public abstract class SplashConfig {

    public abstract View createView(Activity activity);

    public long getDuration() {
        return 2000;
    }
}
