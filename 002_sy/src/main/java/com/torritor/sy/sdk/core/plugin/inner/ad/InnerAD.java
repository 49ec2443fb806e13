/*
 * Resolves the built-in ad plugin by reflection, calling a static getInstance on a class named in
 * ABSTRACT_CLASS_NAME. Nothing is cached, so every singleInstance call repeats the lookup, and
 * when the lookup fails it returns the Auto.proxy empty implementation. isInstance performs the
 * same lookup but only reports whether it succeeded, discarding the plugin.
 */
package com.torritor.sy.sdk.core.plugin.inner.ad;

import android.util.Log;

import com.torritor.auto.service.Auto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 内置广告系统主入口
 */
public class InnerAD {

    private static final String ABSTRACT_CLASS_NAME = "com.torritor.sy.sdk.plugin.inner.ad.InnerAdPluginSingle";
    public static final String TAG = "sy-inner-ad-ins";
    public static final InnerAdPlugin EMPTY_FACTORY = Auto.proxy(InnerAdPlugin.class);
    /**
     * Shared by the success and failure branches, so only the first lookup attempt logs, whichever
     * way it goes.
     */
    private static volatile boolean showLog = true;

    /**
     * 获取内置广告插件单例
     */
    public static InnerAdPlugin singleInstance() {
        try {
            Method method = Class.forName(ABSTRACT_CLASS_NAME).getMethod("getInstance");
            InnerAdPlugin plugin = (InnerAdPlugin) method.invoke(null);
            if (showLog) {
                Log.v(TAG, "内置广告: 找到注册类：" + plugin.getClass().getSimpleName());
                showLog = false;
            }
            return plugin;
        } catch (ClassNotFoundException | NoSuchMethodException |
                 IllegalAccessException | InvocationTargetException e) {
            if (showLog) {
                Log.e(TAG, "getSDKInterface:没有找到注册的广告插件类，使用默认YW ：" + e.getMessage());
                showLog = false;
            }
        }
        return EMPTY_FACTORY;
    }

    /**
     * Returns true whenever the reflective call completes, even if getInstance returns null,
     * because the result is never checked.
     */
    public static boolean isInstance(){
        try {
            Method method = Class.forName(ABSTRACT_CLASS_NAME).getMethod("getInstance");
            InnerAdPlugin plugin = (InnerAdPlugin) method.invoke(null);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException |
                 IllegalAccessException | InvocationTargetException e) { }
        return false;
    }
}
