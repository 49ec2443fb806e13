/*
 * Locates an optional login plugin at runtime by reflection. singleInstance calls the static
 * getInstance of a class looked up by name, caches that object together with the wrapper from
 * Utils.logProxy, and hands out the wrapper. If the lookup fails it returns the EMPTY_FACTORY
 * object instead and caches nothing, so the next call tries again. otherLoginIsLive repeats the
 * same lookup without caching and reports only whether getInstance returned a non-null object.
 */
package com.torritor.sy.sdk.core.plugin.othinLogin;

import android.util.Log;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.core.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OtherLogin {

    public static final String INSTANCE_METHOD = "getInstance";
    private static final String ABSTRACT_CLASS_NAME = "com.torritor.sy.sdk.plugin.other.login.OtherLoginPluginSingle";
    public static final OtherLoginPlugin EMPTY_FACTORY = Auto.proxy(OtherLoginPlugin.class);
    /**
     * Both the success and failure branches read this flag and clear it, so only the first lookup
     * result is ever logged.
     */
    private static volatile boolean showLog = true;
    public static final String TAG = "sy-other-login";

    private static volatile OtherLoginPlugin instance;
    private static volatile OtherLoginPlugin proxyInstance;
    public static OtherLoginPlugin singleInstance() {
        // Lock-free fast path. Both fields are volatile and are checked together because
        // proxyInstance is assigned only after instance.
        if (instance != null && proxyInstance != null) {
            return proxyInstance;
        }
        synchronized (OtherLoginPlugin.class) {
            if (instance != null && proxyInstance != null) {
                return proxyInstance;
            }
            try {
                //实例化生成类
                Class<?> abstractClass = Class.forName(ABSTRACT_CLASS_NAME);
                Method method = abstractClass.getMethod(INSTANCE_METHOD);
                // getInstance is static, so invoke gets a null receiver and no arguments.
                instance = (OtherLoginPlugin) method.invoke(null);
                if (showLog) {
                    Log.v(TAG, "getSDKInterface: 找到其它登录方式注册类：" + instance.getClass().getSimpleName());
                    showLog = false;
                }
                return proxyInstance = Utils.logProxy(OtherLoginPlugin.class, instance, TAG);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                if (showLog) {
                    Log.e(TAG, "getSDKInterface:没有找到注册的 OtherLoginPlugin 类，使用默认");
                    showLog = false;
                }
            }
        }
        return EMPTY_FACTORY;
    }

    //判断其他登录方式是否存活
    public static boolean otherLoginIsLive() {
        try {
            Class<?> abstractClass = Class.forName(ABSTRACT_CLASS_NAME);
            Method method = abstractClass.getMethod(INSTANCE_METHOD);
            return method.invoke(null) != null;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }
}
