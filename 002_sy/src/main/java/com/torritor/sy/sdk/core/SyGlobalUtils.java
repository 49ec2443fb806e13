/*
 * Process-wide holder for shared SDK services: a SyUtil proxy that also serves as the UtilFactory
 * and config source, a SyEvent proxy for event callbacks, and a map of lifecycle wrappers for
 * registered objects. The single instance is created in the Single enum and reached through
 * instance() and the static shortcuts. registerUtil and registerEvent add implementations to the
 * proxies and record their lifecycle; SDKInvocationHandler's Builder calls registerEvent and
 * registerLifecycle. The application, activity, debug config and InitRegister are plain settable
 * fields that callers must fill before they are read.
 */
package com.torritor.sy.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.torritor.auto.service.Auto;
import com.torritor.auto.service.AutoException;
import com.torritor.auto.service.ProxyBuilder;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.config.InitRegister;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.SyEvent;
import com.torritor.sy.sdk.core.fun.SyEventCallback;
import com.torritor.sy.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.listener.SyUtil;
import com.torritor.sy.sdk.core.utils.EmptyProxyFactory;
import com.torritor.sy.sdk.core.utils.SafeProxyUtils;
import com.torritor.sy.sdk.core.utils.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支持代理，但使用方法仍是直接调用。
 */
public class SyGlobalUtils implements ProxyBuilder.ThrowListener {

    private final ProxyBuilder<SyUtil> proxyBuilder;
    private final ProxyBuilder<SyEvent> syEventProxyBuilder;
    /**
     * Each object is mapped to its Lifecycle wrapper; the concurrent map allows registration and
     * iteration from several threads.
     */
    private final Map<Object, Lifecycle> lifecycleMap = new ConcurrentHashMap<>();
    private final SyUtil syUtil;
    private final SyEvent syEvent;
    private Application application;
    private SdkFactory sdkFactory;
    public static final String TAG = "sy-global";
    /**
     * Null until setActivity is called; the activity is held weakly so this singleton does not
     * keep it alive.
     */
    private WeakReference<Activity> activityWeakReference = new WeakReference<>(null);
    public static final String DEBUG_CONFIG_SP_NAME = "debug_config_sp_name";
    public static final String DEBUG_CONFIG_SP_KEY = "debug_config_sp_key";
    /**
     * Controls only the logging in exception.
     */
    private boolean isDebug = false;

    private DebugConfig debugConfig;

    private InitRegister initRegister;

    /**
     * Each proxy falls back to a SafeProxyUtils proxy when Auto fails. The matching ProxyBuilder
     * then stays null, and registerUtil or registerEvent registers only the lifecycle.
     */
    private SyGlobalUtils() {
        // 检查RxJava重新打包问题
        if (SafeProxyUtils.checkRxJavaRepackageIssue()) {
            Log.w(TAG, "检测到RxJava重新打包问题，将使用安全代理模式");
        }
        
        // 安全地创建 SyUtil 代理
        ProxyBuilder<SyUtil> tempProxyBuilder = null;
        SyUtil tempSyUtil;
        try {
            // Registering this object as throw listener sends Auto's reports of missing
            // implementations to exception.
            tempProxyBuilder = Auto.proxyBuilder(SyUtil.class)
                    .registerThrowListener(this);
            tempSyUtil = tempProxyBuilder.build();
            Log.d(TAG, "SyUtil代理创建成功（Auto框架）");
        } catch (Exception e) {
            Log.e(TAG, "SyUtil代理创建失败（Auto框架），使用安全模式: " + e.getMessage(), e);
            // 使用安全代理
            tempSyUtil = SafeProxyUtils.createProxy(
                SyUtil.class, 
                EmptyProxyFactory.createEmptySyUtilHandler()
            );
            tempProxyBuilder = null;
        }
        
        // 安全地创建 SyEvent 代理
        ProxyBuilder<SyEvent> tempSyEventProxyBuilder = null;
        SyEvent tempSyEvent;
        try {
            tempSyEventProxyBuilder = Auto.proxyBuilder(SyEvent.class)
                    .registerThrowListener(this);
            tempSyEvent = tempSyEventProxyBuilder.build();
            Log.d(TAG, "SyEvent代理创建成功（Auto框架）");
        } catch (Exception e) {
            Log.e(TAG, "SyEvent代理创建失败（Auto框架），使用安全模式: " + e.getMessage(), e);
            // 使用安全代理
            tempSyEvent = SafeProxyUtils.createProxy(
                SyEvent.class,
                EmptyProxyFactory.createEmptySyEventHandler()
            );
            tempSyEventProxyBuilder = null;
        }
        
        // 赋值给 final 字段
        this.proxyBuilder = tempProxyBuilder;
        this.syUtil = tempSyUtil;
        this.syEventProxyBuilder = tempSyEventProxyBuilder;
        this.syEvent = tempSyEvent;
        
        Log.d(TAG, "SyGlobalUtils初始化完成，代理统计: " + 
            SafeProxyUtils.getProxyStats());
    }

    /**
     * The enum holder creates the instance once, on first access, through the JVM's thread-safe
     * class initialisation.
     */
    public static SyGlobalUtils instance() {
        return Single.INSTANCE.syGlobalUtils;
    }

    public static ConfigFactory config() {
        // Goes through the SyUtil proxy, which getUtilFactory returns as the UtilFactory.
        return instance().getUtilFactory().config();
    }

    public static SyUtil syUtil() {
        return instance().getSyUtil();
    }

    public static SyEvent event() {
        return instance().getSyEvent();
    }

    public static ProxyBuilder<SyEvent> eventProxy() {
        // Null when the SyEvent proxy fell back to safe mode.
        return instance().syEventProxyBuilder;
    }

    /**
     * 开始注册事件
     *
     * @param groupName 组名
     * @return 事件注册
     */
    public static InitRegister.RegisterEventFinish initEventRegister(String groupName) {
        // setInitRegister must have been called first; until then initRegister is null and this
        // call throws NullPointerException.
        return instance().initRegister.register(groupName);
    }

    enum Single {
        INSTANCE;
        public final SyGlobalUtils syGlobalUtils = new SyGlobalUtils();
    }

    public void registerLifecycle(Object object) {
        if (object == null) return;
        // Keyed by the object, so registering the same object again does nothing, while another
        // object with an equal hash code is stored as well.
        if (lifecycleMap.containsKey(object)) {
            return;
        }
        Lifecycle lifecycle = new Lifecycle(object);
        // Only objects whose Lifecycle wrapper reports isInvoke are stored; other objects are not,
        // so registering them again builds a new wrapper each time.
        if (lifecycle.isInvoke()) {
            this.lifecycleMap.put(object, lifecycle);
        }
    }

    public Collection<Lifecycle> getLifecycleList() {
        // A live view of the map's values, so registrations made after this call also appear in
        // it.
        return this.lifecycleMap.values();
    }

    private SyEvent getSyEvent() {
        return syEvent;
    }


    public <T, V extends T> SyGlobalUtils registerUtil(Class<T> type, V util) {
        if (proxyBuilder != null) {
            proxyBuilder.register(type, util);
        }
        registerLifecycle(util);
        return this;
    }

    public <T extends SyEventCallback, V extends T> SyGlobalUtils registerEvent(Class<T> classType, V callback) {
        if (syEventProxyBuilder != null) {
            syEventProxyBuilder.register(classType, callback);
        }
        registerLifecycle(callback);
        return this;
    }

    public void register(SdkFactory sdkFactory) {
        this.sdkFactory = sdkFactory;
    }


    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public UtilFactory getUtilFactory() {
        // SyUtil is returned as the UtilFactory, so both accessors refer to the same proxy object.
        return syUtil;
    }

    public DebugConfig getDebugConfig() {
        return debugConfig;
    }

    public SyGlobalUtils setDebugConfig(DebugConfig debugConfig) {
        this.debugConfig = debugConfig;
        return this;
    }

    private SyUtil getSyUtil() {
        return syUtil;
    }

    @Override
    public void exception(AutoException exception) {
        // Missing implementations are otherwise silent; debug mode only logs them and never
        // rethrows.
        if (isDebug) {
            Log.w(TAG, "未实现的注册行为: " + exception.getMessage());
        }
    }

    public SyGlobalUtils setInitRegister(InitRegister initRegister) {
        this.initRegister = initRegister;
        return this;
    }

    public void setActivity(Activity activity) {
        // Each call replaces the reference, dropping the previous activity.
        activityWeakReference = new WeakReference<>(activity);
    }

    public Activity getInitMainActivity() {
        return activityWeakReference.get();
    }

    public SyGlobalUtils setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

}
