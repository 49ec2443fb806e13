/*
 * Bridges the core to an optional CPS reporting plugin loaded reflectively by class name, in the
 * same way AppMarket handles channel plugins. When found, the plugin is wrapped twice: first by a
 * CpsInvocationHandler proxy, then by a logging proxy. When it is absent, a generated empty proxy
 * is returned instead. active reports activation once per installation using a shared-preference
 * flag, and init drives both of the plugin's init forms.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;
import android.util.Log;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.InitRegister;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.plugin.cps.CpsInvocationHandler;
import com.torritor.sy.sdk.core.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Cps {

    public static final String SY_CPS_SP_KEY_IS_ACTIVE = "sy-active-report-state";

    /**
     * Public fallback, returned uncached whenever the plugin class cannot be loaded.
     */
    public static final CpsFactory EMPTY_FACTORY = Auto.proxy(CpsFactory.class);
    public static final String TAG = "sy-cps";

    /**
     * Raw plugin object; it stays null when the plugin is absent, because only the success path
     * sets it.
     */
    private static CpsFactory baseCpsInvoke;

    private static CpsFactory proxyCpsFactory;

    private static volatile boolean showLog = true;

    public static CpsFactory singleInstance() {
        if (proxyCpsFactory != null) return proxyCpsFactory;
        synchronized (CpsFactory.class) {
            if (proxyCpsFactory != null) return proxyCpsFactory;
            try {
                Class<?> clazz = Class.forName("com.torritor.sy.cps.CpsExpend");
                Method getInstance = clazz.getMethod("getInstance");
                baseCpsInvoke = (CpsFactory) getInstance.invoke(null);
                if (showLog) {
                    try {
                        Log.d(TAG, "singleInstance: 找到注册类：" + baseCpsInvoke.getClass().getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showLog = false;

                }
                // The handler proxy wraps the raw plugin and the log proxy sits outermost, so
                // every logged call then passes through CpsInvocationHandler.
                proxyCpsFactory = Utils.logProxy(CpsFactory.class, proxy(baseCpsInvoke), TAG);
                return proxyCpsFactory;
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                if (showLog) {
                    Log.e(TAG, "singleInstance:没有找到注册的CPS类，使用默认");
                    showLog = false;
                }
                return EMPTY_FACTORY;
            }
        }
    }

    /**
     * 返回未经代理的实例
     */
    public static CpsFactory getBaseCpsInvoke() {
        // Returns null if the plugin is missing, because the fallback path never sets
        // baseCpsInvoke.
        if (null == baseCpsInvoke) {
            singleInstance();
        }
        return baseCpsInvoke;
    }

    private static CpsFactory proxy(CpsFactory baseCpsFactory) {
        return Auto.proxy(CpsFactory.class, new CpsInvocationHandler(baseCpsFactory));
    }

    /**
     * CpsExpend 类是否存在
     */
    public static boolean isLive() {
        try {
            Class<?> clazz = Class.forName("com.torritor.sy.cps.CpsExpend");
            Method getInstance = clazz.getMethod("getInstance");
            getInstance.invoke(null);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }

    public static void active(Activity activity, UtilFactory utilFactory) {
        if (!isLive()) {
            return;
        }
        // The flag lives in global preferences, so activation is reported only once until that
        // flag is cleared.
        if (isActive(utilFactory)) {
            Log.d(TAG, "active: cps 已经上报过");
            return;
        }
        singleInstance().active(activity);
        // The flag is set as soon as the call returns, without checking any result from the
        // plugin; if active throws, this is skipped and the next call retries.
        setActive(utilFactory, true);
    }

    /**
     * 是否已上报激活
     */
    public static boolean isActive(UtilFactory utilFactory) {
        return utilFactory.activity().globalSP().getBoolean(SY_CPS_SP_KEY_IS_ACTIVE, false);
    }

    public static void setActive(UtilFactory utilFactory, boolean status) {
        utilFactory.activity().putSp(SY_CPS_SP_KEY_IS_ACTIVE, status);
    }

    public static void init(Activity activity) {
        // Unlike AppMarket.init there is no isLive check, so without the plugin both init calls go
        // to EMPTY_FACTORY and the init event is still registered.
        try {
            singleInstance().init(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The registered init event is finished either by the plugin's callback or, if the call
        // throws, by the catch below.
        InitRegister.RegisterEventFinish finish = SyGlobalUtils.initEventRegister("Cps初始化");
        try {
            singleInstance().init(activity, ()-> finish.finish());
        } catch (Exception e) {
            e.printStackTrace();
            finish.finish();
        }
    }

}
