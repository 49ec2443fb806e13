/*
 * Routes calls on SDK module interfaces first to a base SdkFactory, then to every module
 * registered for the method's declaring interface. Builder fills the registration maps: it adds an
 * annotation-driven lifecycle handler under ActivityLifecycle and ActivityInit, then scans
 * SyAutoInstance for modules, event callbacks and ApplicationInit objects, handing them to
 * SyGlobalUtils and a UtilFactory as well. An ActivityInit call is held back by a GuidanceCheck,
 * which runs the splash and user-protocol steps and replays the stored call through the same
 * routing only after consent. LifecycleUtil turns FragmentActivity lifecycle events into
 * ActivityLifecycle calls.
 */
package com.torritor.sy.sdk.core;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.torritor.auto.service.Auto;
import com.torritor.sy.auto.SyAutoInstance;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.exception.SyFunctionException;
import com.torritor.sy.sdk.core.factory.ActivityLifecycle;
import com.torritor.sy.sdk.core.factory.AnnotationLifecycleImpl;
import com.torritor.sy.sdk.core.factory.ModelFactory;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.SyEventCallback;
import com.torritor.sy.sdk.core.fun.report.ReportEnum;
import com.torritor.sy.sdk.core.listener.ActivityInit;
import com.torritor.sy.sdk.core.listener.ApplicationInit;
import com.torritor.sy.sdk.core.listener.InitCallback;
import com.torritor.sy.sdk.core.listener.LoadUtilFactory;
import com.torritor.sy.sdk.core.platform.SyPlatformConfigProvider;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.utils.ListUtil;
import com.torritor.sy.sdk.core.utils.MapUtil;
import com.torritor.sy.sdk.core.utils.Reflect;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.common.WebEventHelper;
import com.torritor.sy.sdk.core.web.common.entity.WebEventType;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;
import com.torritor.sy.sdk.plugin.propocol.view.OnUserProtocolResponseListener;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;
import com.plugin.sy.base.core.model.SyInitConfig;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * SDK模糊调用的实现 <p>
 * 思路是这样的：将SDK业务分为若干模块，每个模块使用一个interface定义。模块可以实现ModelFactory用来服务调用者。
 * 当有模块实现了对应接口，使用Builder.register将其绑定到对应的接口上。当调用某个模块时。
 * 使用get方法获取该模块。此时如果存在实现，则调用，未实现则不进行操作。
 * 优势在于动态注册，在无需代码的情况下支持代码动态注册。实现代码插拔的特性
 */
public class SDKInvocationHandler implements InvocationHandler {

    public static final String TAG = "sy-invoke";

    /**
     * Shared with the Builder that built this handler, so modules registered on that Builder after
     * build are still seen by later calls.
     */
    private final Builder builder;
    /**
     * Template observer: it holds no activity itself and only serves registerLifecycle, which
     * creates one observer per activity from it.
     */
    private final LifecycleUtil lifecycleUtil;
    /**
     * Created on the first ActivityInit call and reused afterwards, so its splash state and isInit
     * flag carry over between init calls.
     */
    private GuidanceCheck guidanceCheck;
    /**
     * The method and args of the latest ActivityInit call, which invokeInit replays.
     */
    private Method initMethod;
    private Object[] initArgs;

    /**
     * 初始化。本实现将控制权交给了调用者。
     * 即在调用某模块之前，需要使用get接口获取模块实现。使用对应模块的实现接口，对模块的操作。
     */
    private SDKInvocationHandler(Builder builder) {
        this.builder = builder;
        // Auto builds the ActivityLifecycle from this handler; every per-activity observer calls
        // that same object for each lifecycle event.
        lifecycleUtil = new LifecycleUtil(Auto.proxy(ActivityLifecycle.class, this));
    }


    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // 获取调用方法对象对应的类型
        Class<?> type = method.getDeclaringClass();
        Log.v(TAG, "sdk invoke: " + method.getName());
        Object result = null;
        // ActivityInit calls are diverted: the call is recorded and run on GuidanceCheck.init
        // instead of on the modules, and the modules only see it once GuidanceCheck calls
        // invokeInit.
        if (type == ActivityInit.class) {
            initMethod = method;
            initArgs = args;
            if (guidanceCheck == null) {
                guidanceCheck = new GuidanceCheck() {
                    @Override
                    void invokeInit() {
                        // Replays the latest ActivityInit call, so a later init with another
                        // activity or callback reaches the modules with its own arguments.
                        proxyInvoke(proxy, initMethod, initArgs);
                    }
                };
            }
            // Example: init(activityA, config, cb) stores these arguments and runs the splash and
            // protocol steps; after consent, proxyInvoke calls init with activityA, config and cb
            // on the sdkFactory, then on AnnotationLifecycleImpl and any other ActivityInit
            // module.
            result = Reflect.invoke(method, args, guidanceCheck);
        } else {
            result = proxyInvoke(proxy, method, args);
        }
        return result;
    }

    public SyAutoInstance getAutoInstance() {
        return builder.syAutoInstance;
    }

    /**
     * 通过传入的接口，返回对应接口的代理对象
     *
     * @param type 接口类型
     * @param <T>  代理对象
     * @return 代理对象
     */
    public <T> T get(Class<T> type) {
        // A class argument is rejected with RuntimeException before it reaches the auto instance.
        if (!type.isInterface()) {
            throw new RuntimeException("入参必须是接口");
        }
        return getAutoInstance().mapGetForProxy(type);
    }

    /**
     * 进行代理调用
     *
     * @param proxy  代理实例
     * @param method 调用的方法
     * @param args   入参
     * @return 返回值
     */
    private Object proxyInvoke(Object proxy, Method method, Object[] args) {
        // 获取调用方法对象对应的类型
        Class<?> type = method.getDeclaringClass();
        Object result = null;
        try {
            // The base SdkFactory runs first and supplies the return value; values returned by
            // modules are discarded. A SyFunctionException from it ends the call with null so that
            // no module runs, while any other Throwable is printed and the modules still run with
            // the result left null.
            result = Reflect.invokeThrow(method, args, builder.sdkFactory);
        } catch (SyFunctionException e) {
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // 如果该类型被注册，则进行调用
        if (builder.modelList.keySet().contains(type)) {
            List<ModelFactory> list = builder.modelList.get(type);
            if (ListUtil.isNotEmpty(list)) {
                for (ModelFactory modelFactory : list) {
                    Reflect.invoke(method, args, modelFactory);
                }
            }
        }
        // Objects added through registerOther, which autoRegister fills with ApplicationInit
        // instances, run after all ModelFactory modules of the same interface.
        if (builder.otherInterList.keySet().contains(type)) {
            List<Object> list = builder.otherInterList.get(type);
            if (ListUtil.isNotEmpty(list)) {
                for (Object o : list) {
                    Reflect.invoke(method, args, o);
                }
            }
        }
        return result;
    }

    /**
     * Each call adds a fresh observer, so registering the same activity twice delivers each of its
     * events twice.
     */
    public void registerLifecycle(FragmentActivity activity) {
        lifecycleUtil.register(activity);
    }

    /**
     * 将 当前类型与接口实现类绑定
     */
    public static class Builder {

        private final SdkFactory sdkFactory;
        private final UtilFactory utilFactory;
        /**
         * Modules per interface, in registration order; a factory registered twice is listed twice
         * and called twice.
         */
        private final Map<Class<?>, List<ModelFactory>> modelList;
        /**
         * Receivers that are not ModelFactory, keyed by interface and called after that
         * interface's modules.
         */
        private final Map<Class<?>, List<Object>> otherInterList;
        private final SyAutoInstance syAutoInstance;


        public Builder(SdkFactory sdkFactory, UtilFactory utilFactory, SyAutoInstance syAutoInstance) {
            this.sdkFactory = sdkFactory;
            this.utilFactory = utilFactory;
            this.syAutoInstance = syAutoInstance;
            modelList = new HashMap<>();
            otherInterList = new HashMap<>();
            // AnnotationLifecycleImpl is added through putFactory rather than register, so it gets
            // no UtilFactory and no SyGlobalUtils lifecycle entry; adding it before autoRegister
            // puts it ahead of every auto-registered module in both lists.
            AnnotationLifecycleImpl lifecycleImpl = new AnnotationLifecycleImpl();
            putFactory(ActivityLifecycle.class, lifecycleImpl);
            putFactory(ActivityInit.class, lifecycleImpl);
            autoRegister();
        }

        /**
         * 自动注册。
         * 如果实现了 LoadUtilFactory 接口，则注入util 实现类
         */
        public void autoRegister() {
            // The raw types let any instance be registered under its key without a type check
            // here. An instance that is both a ModelFactory and a SyEventCallback is registered
            // both ways. Called by the constructor; calling it again appends every module and
            // ApplicationInit a second time.
            for (Map.Entry entry : syAutoInstance.getMap().entrySet()) {
                Class type = (Class) entry.getKey();
                List instanceList = (List) entry.getValue();
                if (instanceList == null || instanceList.isEmpty()) {
                    continue;
                }
                for (Object instance : instanceList) {
                    if (instance instanceof ModelFactory) {
                        register(type, (ModelFactory) instance);
                        Log.d(TAG, "auto reg model( " + type + " ): " + instance.toString());
                    }
                    if (instance instanceof SyEventCallback) {
                        registerEvent(type, (SyEventCallback) instance);
                        Log.d(TAG, "auto reg event( " + type + " ): " + instance.toString());
                    }
                    // Called for every instance. register and registerEvent repeat this call, and
                    // SyGlobalUtils ignores an object that is already stored.
                    SyGlobalUtils.instance().registerLifecycle(instance);
                }
            }
            // ApplicationInit instances go only into otherInterList, so they receive
            // ApplicationInit calls after any ModelFactory registered for that interface.
            for (ApplicationInit init : syAutoInstance.getApplicationInit()) {
                registerOther(ApplicationInit.class, init);
                Log.d(TAG, "auto reg other( " + ApplicationInit.class + " ): " + init.toString());
            }
        }


        /**
         * 进行模块的注册。 <p>
         * 用于将响应的模块注册到对应接口的实现上。
         *
         * @param type    接口类型
         * @param factory 实现类
         * @param <K>     类型
         * @param <V>     类型
         * @return 返回自己，用于链式注册
         */
        public <K extends ModelFactory, V extends K> Builder register(Class<K> type, V factory) {
            // A null factory is ignored and the builder is returned unchanged, so chained calls
            // keep working.
            if (factory == null) {
                return this;
            }
            putFactory(type, factory);
            registerLifecycle(factory);
            Log.w(TAG, "register: loadUtilFactory");
            loadUtilFactory(factory);
            return this;
        }

        private void registerOther(Class<?> interType, Object factory) {
            if (factory == null) {
                return;
            }
            // isInstance also accepts an ApplicationInit inherited through a superclass or a
            // sub-interface.
            if (!interType.isInstance(factory)) {
                return;
            }
            putOtherInner(interType, factory);
        }


        /**
         * 进行模块事件的注册。
         *
         * @param interType 接口类型
         * @param event     实现类
         * @param <T>       类型
         * @param <V>       类型
         * @return 返回自己，用于链式调用
         */
        public <T extends SyEventCallback, V extends T> Builder registerEvent(Class<T> interType, V event) {
            // Event callbacks are stored in SyGlobalUtils' event proxy builder, not in this
            // builder's maps, so proxyInvoke never calls them.
            SyGlobalUtils.instance().registerEvent(interType, event);
            registerLifecycle(event);
            loadUtilFactory(event);
            return this;
        }

        /**
         * 注册一个生命周期实现
         *
         * @param factory 生命周期实现
         */
        private void registerLifecycle(Object factory) {
            SyGlobalUtils.instance().registerLifecycle(factory);
        }

        /**
         * 如果 实现了 LoadUtilFactory 接口，则装载
         *
         * @param factory 实现类
         */
        private void loadUtilFactory(Object factory) {
            // Only objects implementing LoadUtilFactory receive this builder's UtilFactory; all
            // others are left untouched.
            if (factory instanceof LoadUtilFactory) {
                ((LoadUtilFactory) factory).setUtilFactory(utilFactory);
            }
        }


        private <K extends ModelFactory, V extends K> void putFactory(Class<K> type, V factory) {
            // The list for a type is created on its first factory and is never removed.
            List<ModelFactory> modelFactoryArray = modelList.get(type);
            if (modelFactoryArray == null) {
                modelFactoryArray = new ArrayList<>();
                modelList.put(type, modelFactoryArray);
            }
            modelFactoryArray.add(factory);
        }

        private void putOtherInner(Class<?> inter, Object other) {
            List<Object> list = otherInterList.get(inter);
            if (list == null) {
                list = new ArrayList<>();
                otherInterList.put(inter, list);
            }
            list.add(other);
        }


        /**
         * Each call creates a separate handler, with its own LifecycleUtil and GuidanceCheck but
         * the same registration maps.
         */
        public SDKInvocationHandler build() {
            return new SDKInvocationHandler(this);
        }
    }

    /**
     * Read once when the class is initialised, from whatever SyPlatformConfigProvider.current()
     * returns at that moment.
     */
    public static final String USER_PROTOCOL_SP_NAME = SyPlatformConfigProvider.current().protocolSpName();
    public static final String USER_PROTOCOL_AGREE_KEY = SyPlatformConfigProvider.current().protocolAgreeKey();
    /**
     * Static so that it outlives the splashFinish call that sets it; it is not passed to
     * ThirdApplicationContainerActivity.load, is only set while null, and is cleared in both agree
     * and unAgree.
     */
    public static OnUserProtocolResponseListener USER_PROTOCOL_CALLBACK;

    public static class LifecycleUtil implements LifecycleObserver {

        /**
         * Null for the handler's template instance. Per-activity observers hold their activity
         * weakly, so an event arriving after the activity is collected passes null.
         */
        private WeakReference<FragmentActivity> activityWeakReference = new WeakReference<>(null);
        private final ActivityLifecycle lifecycle;

        public LifecycleUtil(ActivityLifecycle lifecycle) {
            this.lifecycle = lifecycle;
        }

        /**
         * Each activity gets an observer of its own, so its events report that activity.
         */
        public void register(FragmentActivity activity) {
            LifecycleUtil observer = new LifecycleUtil(lifecycle);
            observer.activityWeakReference = new WeakReference<>(activity);
            activity.getLifecycle().addObserver(observer);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            // ON_CREATE passes null as the second argument.
            lifecycle.onCreate(activityWeakReference.get(), null);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            lifecycle.onStart(activityWeakReference.get());
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            lifecycle.onResume(activityWeakReference.get());
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            lifecycle.onPause(activityWeakReference.get());
        }


        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            lifecycle.onStop(activityWeakReference.get());
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            lifecycle.onDestroy(activityWeakReference.get());
        }
    }

    /**
     * 初始化入口检验，做了以下行为：
     * 1. 需要闪页时先展示闪页；若10秒后仍未完成，则辅助调起后续流程
     * 2. 闪页完成后，判定是否提示协议；如果不需要提示，则继续初始化。如果需要提示，再次判定是否在sp中存储了同意状态
     * - 如果未同意，则展示协议页面，同意后继续初始化
     */
    public static abstract class GuidanceCheck implements ActivityInit {

        /**
         * Shared instance from getInstance, separate from the per-handler instances that
         * SDKInvocationHandler.invoke creates.
         */
        private static volatile GuidanceCheck instance;
        /**
         * Cleared when a splash is shown, set when splashFinish starts, and read by the splash
         * callback and the delayed fallback posted to the UI handler, hence volatile.
         */
        private volatile boolean isInit = false;

        private GuidanceCheck() {
        }

        /**
         * Double-checked locking over the volatile field creates a single shared instance. Its
         * invokeInit does nothing, so its flow stops after setPrivateAgree without replaying any
         * call.
         */
        public static GuidanceCheck getInstance() {
            if (instance == null) {
                synchronized (GuidanceCheck.class) {
                    if (instance == null) {
                        instance = new GuidanceCheck() {
                            @Override
                            void invokeInit() {

                            }
                        };
                    }
                }
            }
            return instance;
        }

        @Override
        public void init(Activity activity, SyInitConfig config, InitCallback callback) {
            // APP_START fires here only when the protocol is turned off or was already agreed;
            // otherwise it fires from the agree callbacks in splashFinish. Example: with no
            // SHOW_PROTOCOL metadata and nothing stored, the values are "true" and false, so no
            // event is sent here.
            String showProtocol = SyGlobalUtils.syUtil().getMetaData("SHOW_PROTOCOL", "true");
            SharedPreferences sp = SyGlobalUtils.syUtil().activity().sp(USER_PROTOCOL_SP_NAME);
            if ("false".equals(showProtocol) || sp.getBoolean(USER_PROTOCOL_AGREE_KEY, false)) {
                WebEventHelper.triggerEvent(activity, WebEventType.APP_START);
            }
            // The splash is skipped only when config is non-null, isShowSplash is false and
            // AppMarket.isLive is false; a null config or a live market always shows it.
            if ((config != null ? !config.isShowSplash() : false) && !AppMarket.isLive()) {
                splashFinish(activity);
            } else {
                // 展示闪页
                Log.d(TAG, "init: 执行闪页操作");
                isInit = false;
                // Whichever of the splash callback and the fallback below comes first runs
                // splashFinish; the other finds isInit set and does nothing.
                SyGlobalUtils.event().showSplash(activity, () -> {
                    if (!isInit) {
                        splashFinish(activity);
                    }
                });
                // Fallback after 10000 ms on the UI handler, in case the splash callback never
                // arrives.
                SyHandler.getUi().postDelayed(() -> {
                    if (!isInit) {
                        Log.d(TAG, "init: 闪页异常，辅助调起初始化");
                        splashFinish(activity);
                    } else {
                        Log.d(TAG, "init: 初始化已经成功，无需辅助");
                    }
                }, 10000);
            }
            // Reported as soon as the splash starts or is skipped, without waiting for consent. A
            // stored true flag reports first_open 0; a missing or false flag reports 1.
            boolean firstOpen = SyGlobalUtils.syUtil().activity().globalSP().getBoolean(Cps.SY_CPS_SP_KEY_IS_ACTIVE, false);
            SyGlobalUtils.event().gameEvent(activity, ReportEnum.LOGIN_OPEN_APP, MapUtil.builder().put("first_open", firstOpen ? 0 : 1).build());
        }

        private void splashFinish(Activity activity) {
            // Set before any branch runs, so a splash callback or fallback that arrives later does
            // not start a second run.
            isInit = true;
            String showProtocol = SyGlobalUtils.syUtil().getMetaData("SHOW_PROTOCOL", "true");
            if ("false".equals(showProtocol)) {
                Log.w(TAG, "splashFinish: 1");
                // With the protocol turned off, agreement is recorded without asking and init
                // continues.
                UserProtocolActivity.setAgree(activity, true);
                toInit(activity);
            } else {
                Log.w(TAG, "splashFinish: 2");
                SharedPreferences sp = SyGlobalUtils.syUtil().activity().sp(USER_PROTOCOL_SP_NAME);
                boolean agree = sp.getBoolean(USER_PROTOCOL_AGREE_KEY, false);
                if (agree) {
                    // 执行初始化流程
                    toInit(activity);
                } else {
                    Log.w(TAG, "splashFinish: 3");
                    // Full-screen configs show the personal information protection page in a web
                    // container; all other configs open UserProtocolActivity with user and privacy
                    // URLs.
                    if (SyGlobalUtils.config().isFullScreen()) {
                        String protectionUrl = SyGlobalUtils.syUtil().config().webUrl().get(URLType.PERSONAL_INFORMATION_PROTECTION);
                        Log.w(TAG, "protectionUrl: " + protectionUrl);
                        ThirdApplicationContainerActivity.load(activity, new LoadConfig(protectionUrl).setSizeType(LoadConfig.SizeType.NORMAL));
                        // 展示一个webView，提示协议
                        if (USER_PROTOCOL_CALLBACK == null) {
                            USER_PROTOCOL_CALLBACK = new OnUserProtocolResponseListener() {
                                @Override
                                public void agree() {
                                    WebEventHelper.triggerEvent(activity, WebEventType.APP_START);
                                    SyGlobalUtils.syUtil().config().setPrivateAgree(true);
                                    toInit(activity);
                                    USER_PROTOCOL_CALLBACK = null;
                                }

                                @Override
                                public void unAgree() {
                                    SyGlobalUtils.syUtil().exitApp(activity);
                                    USER_PROTOCOL_CALLBACK = null;
                                }
                            };
                        }
                    } else {
                        // WX_PROTOCOL_USER has no default, so null is passed when that metadata is
                        // absent.
                        String wxProtocolUser = SyGlobalUtils.syUtil().getMetaData("WX_PROTOCOL_USER", null);
                        // Without WX_PROTOCOL_PRIVATE metadata, the privacy URL is the platform's
                        // protocol URL followed by "?appkey=" and the app key.
                        String wxProtocolPrivate = SyGlobalUtils.syUtil().getMetaData("WX_PROTOCOL_PRIVATE", SyPlatformConfigProvider.current().protocolUserPrivate() + "?appkey=" + SyGlobalUtils.syUtil().appKey());
                        Log.w(TAG, "wxProtocolPrivate:\n" + wxProtocolPrivate);
                        UserProtocolActivity.toSkip(
                                activity,
                                wxProtocolUser,
                                wxProtocolPrivate,
                                new OnUserProtocolResponseListener() {
                                    @Override
                                    public void agree() {
                                        WebEventHelper.triggerEvent(activity, WebEventType.APP_START);
                                        SyGlobalUtils.syUtil().config().setPrivateAgree(true);
                                        toInit(activity);
                                    }

                                    @Override
                                    public void unAgree() {
                                        SyGlobalUtils.syUtil().exitApp(activity);
                                    }
                                }
                        );
                    }
                    // Reported each time a protocol page is shown, in either branch, before the
                    // user answers.
                    SyGlobalUtils.event().gameEvent(activity, ReportEnum.LOGIN_PERSON_INFO_PROTECT, null);
                }
            }
        }

        /**
         * 执行中，设置同意了操作后调用执行
         *
         * @param activity activity
         */
        public void toInit(Activity activity) {
            Log.i(TAG, "toInit:继续执行init操作 ");
            // Agreement is recorded again here, so every path into init, including the
            // already-agreed one, leaves the config marked as agreed.
            SyGlobalUtils.syUtil().config().setPrivateAgree(true);
            // Only a live market with WX_LAZY_INIT set to "true" waits 2000 ms on the UI handler;
            // in every other case init is replayed at once on the calling thread.
            if (AppMarket.isLive() && "true".equals(SyGlobalUtils.syUtil().getMetaData("WX_LAZY_INIT", "false"))) {
                SyHandler.getUi().postDelayed(() -> agreeInvoke(), 2000);
            } else {
                agreeInvoke();
            }

        }

        private void agreeInvoke() {
            Log.d(TAG, "agreeInvoke: ");
            invokeInit();
        }

        /**
         * The handler's instance replays the stored ActivityInit call through proxyInvoke; the
         * getInstance singleton does nothing.
         */
        abstract void invokeInit();
    }

}
