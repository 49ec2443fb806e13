/*
 * Finds an optional OAID plugin by reflection, calling a static getInstance on a class loaded by
 * name, and wraps it in a logging proxy from Utils.logProxy; if the class or method is missing, it
 * hands back an Auto.proxy empty implementation instead. safeOaidIntercept first checks isLive,
 * then resolves the plugin through singleInstance and checks the plugin's own isAvailable before
 * passing the callback to oaidIntercept; it returns false on every failure path. isOAIDValid
 * separately rejects short, placeholder and zero-filled ids.
 */
package com.torritor.sy.sdk.core.plugin.custom.oaid;

import android.text.TextUtils;
import android.util.Log;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.core.listener.RequestOAIDCallback;
import com.torritor.sy.sdk.core.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

/**
 * 自定义OAID插件入口
 */
public class CustomOaid {

    public static final String TAG = "sy-custom-oaid";
    //SDK缓存oaid
    public static final String SP_CACHE_KS_OAID_KEY = "cache_ks_oaid";
    //SDK缓存oaid
    public static final String SP_CACHE_TT_OAID_KEY = "cache_tt_oaid";
    //SDK缓存oaid
    public static final String SP_CACHE_PT_OAID_KEY = "cache_pt_oaid";

    private static final String ABSTRACT_CLASS_NAME = "com.torritor.sy.sdk.plugin.custom.oaid.CustomOaidPluginSingle";
    public static final String INSTANCE_METHOD = "getInstance";
    /**
     * safeOaidIntercept compares the result of singleInstance against this reference to tell that
     * no plugin was found.
     */
    public static final CustomOaidPlugin EMPTY_FACTORY = Auto.proxy(CustomOaidPlugin.class);

    /**
     * instance and proxyInstance are both written under the lock, and the fast path returns only
     * when both are set; volatile lets threads that skip the lock see both references once they
     * are published.
     */
    private static volatile CustomOaidPlugin instance;

    private static volatile CustomOaidPlugin proxyInstance;

    /**
     * Shared by the found and not-found branches, so only the first lookup attempt writes a log
     * line.
     */
    private static volatile boolean showLog = true;

    /**
     * Set to true after the first lookup attempt, whether or not a plugin was found.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Matches only when the whole string is made of 0, - and _ characters, so "00000000-0000"
     * matches and is rejected, while "00000a00" does not match.
     */
    private static final Pattern OAID_PATTERN = Pattern.compile("[0\\-_]+");

    private static final String[] invalidOaidList = new String[]{
            "null", "unknown", "nooaid"
    };

    /**
     * 获取自定义OAID插件单例 双重检查锁定实现
     */
    public static CustomOaidPlugin singleInstance() {
        if (instance != null && proxyInstance != null) {
            return proxyInstance;
        }
        // The check is repeated inside the lock because another thread may have finished the
        // lookup while this one was waiting.
        synchronized (CustomOaidPlugin.class) {
            if (instance != null && proxyInstance != null) {
                return proxyInstance;
            }

            try {
                Method method = Class.forName(ABSTRACT_CLASS_NAME).getMethod(INSTANCE_METHOD);
                instance = (CustomOaidPlugin) method.invoke(null);

                if (showLog) {
                    Log.v(TAG, "找到自定义OAID插件: " + instance.getClass().getSimpleName());
                    showLog = false;
                }

                proxyInstance = Utils.logProxy(CustomOaidPlugin.class, instance, TAG);

                initialized.set(true);
                return proxyInstance;
            } catch (ClassNotFoundException | NoSuchMethodException |
                     IllegalAccessException | InvocationTargetException e) {

                if (showLog) {
                    Log.d(TAG, "未找到自定义OAID插件实现，使用默认空实现");
                    showLog = false;
                }
                initialized.set(true);
                // The fallback is not stored in instance, so each later call repeats the
                // reflective lookup while the class is absent, and it logs nothing because showLog
                // is already false.
                return EMPTY_FACTORY; // 返回空实现
            }
        }
    }

    /**
     * 实例回调接口是否存活
     */
    public static boolean isLive() {
        // Performs its own reflective lookup on each call instead of using the cached proxy, and
        // returns the plugin's own availability; it returns false if the class or method is
        // missing or the result is not a CustomOaidPlugin.
        try {
            Method method = Class.forName(ABSTRACT_CLASS_NAME).getMethod(INSTANCE_METHOD);
            Object object = method.invoke(null);
            if (object instanceof CustomOaidPlugin) {
                return ((CustomOaidPlugin) object).isAvailable();
            }
        } catch (ClassNotFoundException | NoSuchMethodException |
                 IllegalAccessException | InvocationTargetException ignored) {
        }
        return false;
    }

    /**
     * SDK OAID拦截入口
     *
     * @param callback 原始回调
     * @return 是否拦截处理
     */
    public static boolean safeOaidIntercept(RequestOAIDCallback callback) {
        if (!isLive()) {
            return false;
        }
        try {
            CustomOaidPlugin plugin = singleInstance();
            // Reference comparison: only the fallback object itself counts as "no plugin".
            if (plugin == EMPTY_FACTORY) {
                return false;
            }
            if (!plugin.isAvailable()) {
                Log.w(TAG, "插件不可用: " + plugin.getPluginName());
                return false;
            }
            boolean intercepted = plugin.oaidIntercept(callback);
            if (intercepted) {
                Log.i(TAG, "OAID由自定义插件处理: " + plugin.getPluginName());
            }
            return intercepted;
        } catch (Exception e) {
            Log.e(TAG, "自定义OAID插件执行异常", e);
            return false;
        }
    }

    /**
     * 验证OAID
     */
    public static boolean isOAIDValid(String oaid){
        // null, an empty string and anything under 5 characters, such as "abcd", are rejected.
        if (TextUtils.isEmpty(oaid) || oaid.length() < 5) {
            return false;
        }
        // 排除已知的无效值
        for (String invalidValue : invalidOaidList) {
            // The comparison ignores case, so "NULL", "Unknown" and "NoOaid" are all rejected.
            if (invalidValue.equalsIgnoreCase(oaid)) {
                return false;
            }
        }
        // 全部由0、-、_组成的视为无效
        return !OAID_PATTERN.matcher(oaid).matches();
    }
}
