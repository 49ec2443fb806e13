/*
 * Process-wide entry point that a host app uses to load a plugin, start it and drive its features
 * (login, pay, ads, reports, Activity lifecycle). Requests go out as named events through
 * SdkEventManager or as direct calls to PluginInvokeManager. Answers come back through the
 * SDKInterface installed in setLaunchParameter, which reads the matching listener field at
 * callback time and posts the call to the main thread. Expected order: initApplication or
 * launcherPlugin first (stores the Application and registers lifecycle tracking), then
 * initPluginSdk with an Activity, then feature calls. Listeners tied to the remembered Activity
 * are dropped when it is destroyed, and releaseCallbacks drops all of them.
 */
package com.sy.core.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.plugin.sy.base.LaunchParameter;
import com.plugin.sy.base.SDKInterface;
import com.plugin.sy.base.core.fun.PreloadCallback;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayFinishListener;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayOnReloadListener;
import com.plugin.sy.base.core.fun.auth.AuthInfo;
import com.plugin.sy.base.core.fun.auth.Result;
import com.plugin.sy.base.core.fun.extra.SyFeedBackBean;
import com.plugin.sy.base.core.fun.init.SdkInfo;
import com.plugin.sy.base.core.fun.pay.PayResult;
import com.plugin.sy.base.core.fun.report.Report;
import com.plugin.sy.base.core.model.PayInfo;
import com.plugin.sy.base.core.model.RequestParams;
import com.plugin.sy.base.core.model.RoleMessage;
import com.plugin.sy.base.core.model.SyInitConfig;
import com.plugin.sy.base.core.utils.activity.SyActivityLifecycleCallback;
import com.plugin.sy.base.model.DataReportEventBean;
import com.plugin.sy.base.model.OpenLinkEventBean;
import com.plugin.sy.base.model.ReportEventBean;
import com.plugin.sy.base.utils.MainThreadDispatcher;
import com.plugin.sy.base.utils.PluginLogger;
import com.plugin.sy.base.utils.ProcessUtil;
import com.sy.core.lib.ext.SDKCore;
import com.sy.core.lib.listener.CallbackListener;
import com.sy.core.lib.listener.CallbackStatusListener;
import com.sy.core.lib.listener.OnPluginLoadListener;
import com.sy.core.lib.listener.OnSdkCancelAccountListener;
import com.sy.core.lib.listener.OnSdkInfoListener;
import com.sy.core.lib.listener.OnSdkInitListener;
import com.sy.core.lib.listener.OnSdkLoginListener;
import com.sy.core.lib.listener.OnSdkLogoutListener;
import com.sy.core.lib.listener.OnSdkPayCallback;
import com.sy.core.lib.listener.OnSdkRegisterListener;
import com.sy.core.lib.listener.OnSdkSplashListener;
import com.sy.core.lib.listener.OnSdkSwitchCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton holding one listener slot per kind of request, so a newer request of the same kind
 * replaces the older listener before the plugin answers.
 */
public class WxSdkManager {

    /**
     * Private so that getInstance is the only way to obtain the shared object.
     */
    private WxSdkManager() {
    }

    /**
     * volatile is required by the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile WxSdkManager mInstance = null;
    /**
     * Weak reference to the Activity given to initPluginSdk. It is null before that call, and
     * again after that Activity is destroyed or garbage collected. notifyActivityDestroyed
     * compares against it to decide whether to drop Activity-scoped listeners.
     */
    private volatile WeakReference<Activity> mActivity;
    /**
     * Written once under the lock in ensureApplicationInitialized. isInChildProcess prefers it
     * over any Context passed in.
     */
    private Application mApplication;
    /**
     * volatile and written last inside the lock, so a thread that sees true also sees mApplication
     * and the registered lifecycle listener.
     */
    private volatile boolean mApplicationInitialized = false;
    private volatile boolean isInitSuccess = false;
    /**
     * volatile because the wrapped load listener reads it from whatever thread the plugin loader
     * reports on, to check by identity that the request is still current.
     */
    private volatile OnPluginLoadListener mOnPluginLoadListener;
    /**
     * Each remaining slot is overwritten by its setter or request method. The SDKInterface
     * callbacks read the slot only when the plugin answers, so a late result from an older request
     * is delivered to the newest listener.
     */
    private OnSdkInitListener mOnSdkInitListener;
    /**
     * The login, register, logout and switch slots survive Activity destruction; only
     * releaseCallbacks clears them.
     */
    private OnSdkLoginListener mOnSdkLoginCallback;
    private OnSdkRegisterListener mOnSdkRegisterListener;
    private OnSdkLogoutListener mOnSdkLogoutListener;
    private OnSdkPayCallback mOnSdkPayCallback;
    private OnSdkSwitchCallback mOnSdkSwitchCallback;
    private OnSdkSplashListener mOnSdkSplashListener;
    /**
     * Raw type because isVip stores a CallbackListener<Boolean> and getOAID a
     * CallbackListener<String>; the callbacks invoke it with a boolean or a String respectively.
     */
    private CallbackListener mIsVipListener;
    private CallbackListener mGetDeviceIdListener;
    private OnInnerAdPlayFinishListener mOnAdFinishListener;
    private OnInnerAdPlayOnReloadListener mOnInnerAdPlayOnReloadListener;
    private OnSdkInfoListener mOnSdkInfoListener;
    private OnSdkCancelAccountListener mOnSdkCancelAccountListener;
    /**
     * The CallbackStatusListener slots receive success when the plugin reports a code above zero,
     * otherwise fail with the code as a string.
     */
    private CallbackStatusListener<HashMap<String, Object>> mMenuShowCallbackListener;
    private CallbackStatusListener<HashMap<String, Object>> mGameIconShowCallbackListener;
    private CallbackStatusListener<String> mFeedBackCallbackListener;
    private CallbackStatusListener<String> mDataReportCallbackListener;
    private CallbackStatusListener<String> mOpenLinkCallbackListener;

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the lock once the
     * instance exists, and the second check inside the lock stops two racing threads from each
     * creating one.
     */
    public static WxSdkManager getInstance(){
        if (mInstance == null){
            synchronized (WxSdkManager.class){
                if (mInstance == null){
                    mInstance = new WxSdkManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns silently on a null Application or outside the main process. After the first
     * successful call, later calls do nothing.
     */
    public void initApplication(Application application) {
        if (application == null) {
            PluginLogger.e("initApplication application is null");
            return;
        }
        // Application.onCreate runs in every process of the app, so lifecycle tracking and plugin
        // state are kept to the main process only.
        if (!ProcessUtil.isMainProcess(application)) {
            PluginLogger.w("initApplication skipped in non-main process: "
                    + ProcessUtil.getCurrentProcessName(application));
            return;
        }
        ensureApplicationInitialized(application);
    }

    /**
     * The first Application passed in is kept. Later calls return at the fast check without
     * locking, even if they pass a different Application.
     */
    private void ensureApplicationInitialized(Application application) {
        if (mApplicationInitialized) {
            return;
        }
        synchronized (this) {
            if (mApplicationInitialized) {
                return;
            }
            mApplication = application;
            // Registers lifecycle tracking and hooks notifyActivityDestroyed, so every destroyed
            // Activity is reported back to this object.
            SyActivityLifecycleCallback.getInstance().register(application);
            SyActivityLifecycleCallback.getInstance()
                    .addOnActivityDestroyedListener(this::notifyActivityDestroyed);
            mApplicationInitialized = true;
        }
    }

    /**
     * Loads blocking only when called on the main thread while no Activity is current. Example:
     * called from Application.onCreate before the first Activity starts, Looper.myLooper() equals
     * the main looper and getCurrentActivity() is null, so blockingLoad is true. The same call
     * from a background thread, or once an Activity is showing, loads asynchronously.
     */
    public void launcherPlugin(Application application, OnPluginLoadListener listener) {
        boolean blockingLoad = Looper.myLooper() == Looper.getMainLooper()
                && SyActivityLifecycleCallback.getInstance().getCurrentActivity() == null;
        launcherPluginInternal(application, listener, blockingLoad);
    }

    /**
     * Forces the blocking path on any thread and returns the loader's result.
     */
    public boolean launcherPluginBlocking(Application application, OnPluginLoadListener listener) {
        return launcherPluginInternal(application, listener, true);
    }

    /**
     * Returns false without loading on a null Application or outside the main process. On the
     * asynchronous path, true only means loading was started; the real outcome arrives through the
     * listener.
     */
    private boolean launcherPluginInternal(
            Application application,
            OnPluginLoadListener listener,
            boolean blockingLoad
    ) {
        if (application == null) {
            Log.e("sy-sdk-hotfix", "launcherPlugin application is null");
            return false;
        }
        if (!ProcessUtil.isMainProcess(application)) {
            PluginLogger.w("launcherPlugin skipped in non-main process: "
                    + ProcessUtil.getCurrentProcessName(application));
            return false;
        }
        Log.w("sy-sdk-hotfix", "launcherPluginInternal listener:" + listener
                + ", blockingLoad=" + blockingLoad);
        // Also makes launcherPlugin enough on its own for lifecycle tracking, without a separate
        // initApplication call.
        ensureApplicationInitialized(application);
        // LogUtils configuration is global, so this sets a three-day retention of log files for
        // every LogUtils user in the process.
        LogUtils.getConfig().setSaveDays(3);
        LogUtils.eTag(
                "sy-sdk-plugin",
                "launcherPlugin 插件启动 文件地址" + LogUtils.getCurrentLogFilePath()
        );
        // Stored before loading starts, so the wrapped listener below can compare against it when
        // the loader reports back.
        mOnPluginLoadListener = listener;
        // 配置启动参数
        LaunchParameter launchParameter = new LaunchParameter();
        launchParameter.setApplicationWeakReference(new WeakReference<>(application));
        // Installs the message bridge and the SDKInterface before the plugin loads, so callbacks
        // fired during or right after loading already have a target.
        setLaunchParameter(launchParameter);
        // 仅当该监听仍为当前监听时才回调，避免旧请求回调到新监听
        OnPluginLoadListener wrappedListener = listener == null ? null : new OnPluginLoadListener() {
            @Override
            public void onSuccess() {
                Log.e("sy-sdk-hotfix", "WxSdkManager launcherPlugin onSuccess");
                OnPluginLoadListener current = mOnPluginLoadListener;
                if (current == listener) {
                    current.onSuccess();
                }
            }

            @Override
            public void onFail(String msg) {
                Log.e("sy-sdk-hotfix", "WxSdkManager launcherPlugin onFail");
                OnPluginLoadListener current = mOnPluginLoadListener;
                if (current == listener) {
                    current.onFail(msg);
                }
            }
        };
        if (blockingLoad) {
            // elapsedRealtime is monotonic, so the logged cost is not skewed by wall-clock changes
            // during loading.
            long startMillis = SystemClock.elapsedRealtime();
            boolean success = PluginInvokeManager.loadPluginBlocking(launchParameter, wrappedListener);
            Log.w(
                    "sy-sdk-hotfix",
                    "launcherPlugin startup blocking load success=" + success
                            + ", costMs=" + (SystemClock.elapsedRealtime() - startMillis)
            );
            return success;
        }
        // The asynchronous path returns true at once; success or failure is reported later through
        // wrappedListener.
        PluginInvokeManager.loadPlugin(launchParameter, wrappedListener);
        return true;
    }

    /**
     * Delegates with a default SyInitConfig; the three-argument overload assigns the listener
     * again.
     */
    public void initPluginSdk(Activity activity, OnSdkInitListener listener) {
        this.mOnSdkInitListener = listener;
        initPluginSdk(activity, new SyInitConfig(), listener);
    }

    public void initPluginSdk(
            Activity activity,
            SyInitConfig syInitConfig,
            OnSdkInitListener listener
    ) {
        // Uses the stored Application if there is one, otherwise the Activity's application
        // context, to decide the process.
        if (isInChildProcess(activity)) {
            return;
        }
        this.mOnSdkInitListener = listener;
        // A null Activity leaves no remembered Activity, so notifyActivityDestroyed will not clear
        // listeners. The plugin still receives a weak reference, which yields null.
        this.mActivity = activity != null ? new WeakReference<>(activity) : null;
        PluginInvokeManager.initPluginSdk(new WeakReference<>(activity), syInitConfig);
    }

    /**
     * Called for each destroyed Activity through the listener registered in
     * ensureApplicationInitialized. If it is the remembered Activity, the reference and the
     * Activity-scoped listeners are cleared. If the remembered one was already collected, only the
     * reference is cleared. If a different live Activity is remembered, nothing changes. Example:
     * after init with Activity A, destroying Activity B leaves all listeners in place.
     */
    public void notifyActivityDestroyed(Activity activity) {
        if (activity == null) {
            return;
        }
        WeakReference<Activity> activityRef = mActivity;
        if (activityRef == null) {
            return;
        }
        Activity currentActivity = activityRef.get();
        if (currentActivity == activity) {
            mActivity = null;
            clearActivityScopedListeners();
        } else if (currentActivity == null) {
            mActivity = null;
        }
    }

    /**
     * Clears every slot except the plugin-load, login, register, logout and switch listeners,
     * which outlive a single Activity.
     */
    private void clearActivityScopedListeners() {
        mOnSdkInitListener = null;
        mOnSdkPayCallback = null;
        mOnSdkSplashListener = null;
        mIsVipListener = null;
        mGetDeviceIdListener = null;
        mOnAdFinishListener = null;
        mOnInnerAdPlayOnReloadListener = null;
        mOnSdkInfoListener = null;
        mOnSdkCancelAccountListener = null;
        mMenuShowCallbackListener = null;
        mGameIconShowCallbackListener = null;
        mFeedBackCallbackListener = null;
        mDataReportCallbackListener = null;
        mOpenLinkCallbackListener = null;
    }

    /**
     * Clears every slot including the plugin-load listener, so a pending launcher result is
     * dropped by the identity check in the wrapped listener.
     */
    public void releaseCallbacks() {
        mOnPluginLoadListener = null;
        mOnSdkInitListener = null;
        mOnSdkLoginCallback = null;
        mOnSdkRegisterListener = null;
        mOnSdkLogoutListener = null;
        mOnSdkPayCallback = null;
        mOnSdkSwitchCallback = null;
        mOnSdkSplashListener = null;
        mIsVipListener = null;
        mGetDeviceIdListener = null;
        mOnAdFinishListener = null;
        mOnInnerAdPlayOnReloadListener = null;
        mOnSdkInfoListener = null;
        mOnSdkCancelAccountListener = null;
        mMenuShowCallbackListener = null;
        mGameIconShowCallbackListener = null;
        mFeedBackCallbackListener = null;
        mDataReportCallbackListener = null;
        mOpenLinkCallbackListener = null;
    }

    /**
     * When no Application is stored and no Context is given (the null passed by most methods
     * before initialization), appContext stays null and the result is false, so the call goes
     * ahead as if in the main process. Returns true only when a context is known and it is not the
     * main process.
     */
    private boolean isInChildProcess(Context context) {
        Context appContext = mApplication;
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        if (appContext == null || ProcessUtil.isMainProcess(appContext)) {
            return false;
        }
        PluginLogger.w("WxSdkManager API skipped in non-main process: "
                + ProcessUtil.getCurrentProcessName(appContext));
        return true;
    }
    /**
     * Posts the login event; the outcome arrives through loginResult on the listener from
     * setLoginCallBack, so set that first to receive it.
     */
    public void login() {
        if (isInChildProcess(null)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-login");
    }
    public void setLoginCallBack(OnSdkLoginListener listener) {
        this.mOnSdkLoginCallback = listener;
    }

    public void setRegisterCallBack(OnSdkRegisterListener listener) {
        this.mOnSdkRegisterListener = listener;
    }

    public void logout() {
        logout(false, false);
    }

    /**
     * Both flags are boxed into a map under fixed keys and sent as data with the logout event.
     */
    public void logout(boolean restartLogin, boolean isLogoutCallback){
        if (isInChildProcess(null)) {
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("restartLogin",restartLogin);
        map.put("isLogoutCallback",isLogoutCallback);
        SdkEventManager.onCommonDataEvent("sy-plugin-logout",map);
    }
    public void setLogoutCallBack(OnSdkLogoutListener listener) {
        this.mOnSdkLogoutListener = listener;
    }
    public void switchAccount() {
        if (isInChildProcess(null)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-switchAccount");
    }

    public void setSwitchAccountCallback(OnSdkSwitchCallback listener){
        this.mOnSdkSwitchCallback = listener;
    }

    /**
     * The callback is stored before the event is posted, so an answer sent back synchronously
     * still finds it.
     */
    public void pay(PayInfo payInfo, OnSdkPayCallback listener){
        if (isInChildProcess(null)) {
            return;
        }
        this.mOnSdkPayCallback = listener;
        SdkEventManager.onCommonDataEvent("sy-plugin-pay",payInfo);
    }
    /**
     * Wraps the report and role data into one bean, because the event carries a single data
     * object.
     */
    public void report(Report report, RoleMessage roleMessage){
        if (isInChildProcess(null)) {
            return;
        }
        ReportEventBean eventBean = new ReportEventBean(report,roleMessage);
        SdkEventManager.onCommonDataEvent("sy-plugin-report",eventBean);
    }
    public void reportGameBehaviorEvent(HashMap<String,Object> eventInfo){
        if (isInChildProcess(null)) {
            return;
        }
        SdkEventManager.onCommonDataEvent("sy-plugin-game-behavior-report",eventInfo);
    }
    /**
     * Sent as a String map; null arguments go in as null values, which HashMap accepts.
     */
    public void initUserInfo(String userId, String userName, String token){
        if (isInChildProcess(null)) {
            return;
        }
        Map<String,String> map = new HashMap<>();
        map.put("userId",userId);
        map.put("userName",userName);
        map.put("token",token);
        SdkEventManager.onCommonDataEvent("sy-plugin-initUserInfo",map);
    }
    /**
     * The flag is sent as the string "true" or "false".
     */
    public void setDebugMode(boolean debugMode){
        if (isInChildProcess(null)) {
            return;
        }
        SdkEventManager.onCommonDataEvent("sy-plugin-debugMode",String.valueOf(debugMode));
    }

    public void exitApp(Activity activity) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-exit-app");
    }

    /**
     * The Activity is used only for the process check; the plugin is not given it here.
     */
    public void showSplashView(Activity activity) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-splash-view");
    }
    /**
     * Same event as the one-argument overload, but also sets the slot that showSplashView on the
     * SDKInterface later calls with splashFinish.
     */
    public void showSplashView(Activity activity ,OnSdkSplashListener listener){
        if (isInChildProcess(activity)) {
            return;
        }
        this.mOnSdkSplashListener = listener;
        SdkEventManager.onCommonEvent("sy-plugin-splash-view");
    }
    public void floatPopupShow(Activity activity) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-float-popup-show");
    }
    public void floatPopupDismiss() {
        if (isInChildProcess(null)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-float-popup-dismiss");
    }
    /**
     * The answer comes back through the isVip callback, which invokes this listener with a
     * boolean.
     */
    public void isVip(CallbackListener<Boolean> listener) {
        if (isInChildProcess(null)) {
            return;
        }
        this.mIsVipListener = listener;
        SdkEventManager.onCommonEvent("sy-plugin-isVip");
    }
    public void showVIPCustomerWindow(Activity activity) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-showVipCustomerWindow");
    }
    /**
     * Stored in the device-id slot; the plugin answers through getDeviceId with a string.
     */
    public void getOAID(CallbackListener<String> listener) {
        if (isInChildProcess(null)) {
            return;
        }
        this.mGetDeviceIdListener = listener;
        SdkEventManager.onCommonEvent("sy-plugin-getDeviceId");
    }
    /**
     * Preloads without a listener; the result is not reported back through this object.
     */
    public void preloadStimulateAd(Activity activity,RequestParams requestParams) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonDataEvent("sy-plugin-preloadStimulateAd",requestParams);
    }
    /**
     * This overload and the next are told apart by listener type. Each posts its own event and
     * fills its own slot, so the plugin knows which result path to use.
     */
    public void showStimulateAd(Activity activity,
                                RequestParams requestParams,
                                OnInnerAdPlayFinishListener listener) {
        if (isInChildProcess(activity)) {
            return;
        }
        this.mOnAdFinishListener = listener;
        SdkEventManager.onCommonDataEvent("sy-plugin-showStimulateAd",requestParams);
    }

    /**
     * The reload listener receives reload requests, reload failures and the final playFinish
     * through three separate SDKInterface callbacks.
     */
    public void showStimulateAd(Activity activity,
                                RequestParams requestParams,
                                OnInnerAdPlayOnReloadListener listener) {
        if (isInChildProcess(activity)) {
            return;
        }
        this.mOnInnerAdPlayOnReloadListener = listener;
        SdkEventManager.onCommonDataEvent("sy-plugin-showStimulateAdReload",requestParams);
    }

    /**
     * The answer arrives through getSdkInfo with a success flag, the info and a message.
     */
    public void getSDkInfo(OnSdkInfoListener onSdkInfoListener) {
        if (isInChildProcess(null)) {
            return;
        }
        this.mOnSdkInfoListener = onSdkInfoListener;
        SdkEventManager.onCommonEvent("sy-plugin-getSDkInfo");
    }

    /**
     * The outcome arrives through cancelAccount with an integer code and a message.
     */
    public void cancellationAccount (RoleMessage roleMessage, OnSdkCancelAccountListener onSdkCancelAccountListener) {
        if (isInChildProcess(null)) {
            return;
        }
        this.mOnSdkCancelAccountListener = onSdkCancelAccountListener;
        SdkEventManager.onCommonDataEvent("sy-plugin-cancellationAccount",roleMessage);
    }

    /**
     * appKey is the event's only data. The answer calls success with the data map when the code is
     * positive, otherwise fail.
     */
    public void setGameMenuShowCallback (String appKey, CallbackStatusListener<HashMap<String, Object>> callbackListener) {
        if (isInChildProcess(null)) {
            return;
        }
        this.mMenuShowCallbackListener = callbackListener;
        SdkEventManager.onCommonDataEvent("sy-plugin-get-game-menu-show",appKey);
    }

    /**
     * On a positive code the listener's success receives the plugin's message string.
     */
    public void submitFeedback (SyFeedBackBean syFeedBackBean, CallbackStatusListener<String> callbackListener) {
        if (isInChildProcess(null)) {
            return;
        }
        this.mFeedBackCallbackListener = callbackListener;
        SdkEventManager.onCommonDataEvent("sy-plugin-feedback",syFeedBackBean);
    }

    /**
     * Same shape as setGameMenuShowCallback, with its own event and slot, so the two requests do
     * not overwrite each other's listener.
     */
    public void setGameIconShowCallback (String appKey, CallbackStatusListener<HashMap<String, Object>> callbackListener) {
        if (isInChildProcess(null)) {
            return;
        }
        this.mGameIconShowCallbackListener = callbackListener;
        SdkEventManager.onCommonDataEvent("sy-plugin-get-game-icon-show",appKey);
    }

    /**
     * Bundles the key, type and data into one bean for the single-payload event.
     */
    public void dataReport(String appKey, String eventType, HashMap<String, Object> eventData, CallbackStatusListener<String> callbackListener) {
        if (isInChildProcess(null)) {
            return;
        }
        this.mDataReportCallbackListener = callbackListener;
        DataReportEventBean dataReportEventBean = new DataReportEventBean(appKey,eventType,eventData);
        SdkEventManager.onCommonDataEvent("sy-plugin-data-report",dataReportEventBean);
    }

    /**
     * URL and game parameters travel together in one bean; the result uses the same positive-code
     * rule.
     */
    public void openLink(String url, HashMap<String, Object> gameParams, CallbackStatusListener<String> callbackListener) {
        if (isInChildProcess(null)) {
            return;
        }
        this.mOpenLinkCallbackListener = callbackListener;
        OpenLinkEventBean openLinkEventBean = new OpenLinkEventBean(url,gameParams);
        SdkEventManager.onCommonDataEvent("sy-plugin-open-link",openLinkEventBean);
    }

    /**
     * The lifecycle forwarders send only an event name; the Activity serves the process check and
     * is not passed on.
     */
    public void onCreate(Activity activity) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-onCreate");
    }

    public void onStart(Activity activity) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-onStart");
    }

    public void onResume(Activity activity) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-onResume");
    }

    public void onPause(Activity activity) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-onPause");
    }

    public void onStop(Activity activity) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-onStop");
    }

    public void onRestart(Activity activity) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-onRestart");
    }

    public void onDestroy(Activity activity) {
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-onDestroy");
    }

    /**
     * These forwarders pass a fresh weak reference and the raw arguments directly to
     * PluginInvokeManager instead of posting an event.
     */
    public void onNewIntent(Activity activity, Intent intent) {
        if (isInChildProcess(activity)) {
            return;
        }
        PluginInvokeManager.onNewIntent(new WeakReference<>(activity), intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (isInChildProcess(activity)) {
            return;
        }
        PluginInvokeManager.onActivityResult(new WeakReference<>(activity), requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (isInChildProcess(activity)) {
            return;
        }
        PluginInvokeManager.onRequestPermissionsResult(new WeakReference<>(activity), requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (isInChildProcess(activity)) {
            return;
        }
        PluginInvokeManager.onConfigurationChanged(new WeakReference<>(activity), newConfig);
    }

    public void onBackPressed(Activity activity){
        if (isInChildProcess(activity)) {
            return;
        }
        SdkEventManager.onCommonEvent("sy-plugin-onBackPressed");
    }

    /**
     * 配置相关接口
     */
    private void setLaunchParameter(LaunchParameter launchParameter) {
        // 宿主通信总线
        launchParameter.setHostObservable(SDKCore.getEventObservable());
        // Messages from the plugin are handed to SdkEventManager.pluginMessage.
        launchParameter.setHostToPluginBridge(
                pluginMessage -> SdkEventManager.pluginMessage(pluginMessage)
        );
        // Each callback copies its slot into a local once, returns if it is null, and posts work
        // that captures that local. A slot cleared after the check therefore cannot cause a null
        // dereference on the main thread, and the listener current at callback time is the one
        // called.
        launchParameter.setSdkInterface(new SDKInterface() {
            @Override
            public void initSuccess() {
                OnSdkInitListener listener = mOnSdkInitListener;
                if (listener == null) {
                    return;
                }
                // Posting to the main thread lets host listeners touch UI even when the plugin
                // reports from a worker thread.
                MainThreadDispatcher.runOnMain(listener::onInitFinish);
            }

            @Override
            public void loginResult(Result result, AuthInfo authInfo, String errorMsg, boolean isRestartLogin) {
                OnSdkLoginListener callback = mOnSdkLoginCallback;
                if (callback == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(() -> callback.loginResult(result, authInfo, errorMsg, isRestartLogin));
            }

            @Override
            public void registerResult(String username, String password) {
                OnSdkRegisterListener callback = mOnSdkRegisterListener;
                if (callback == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(() -> callback.registerResult(username, password));
            }

            @Override
            public void payResult(PayResult payResult, String orderId) {
                OnSdkPayCallback callback = mOnSdkPayCallback;
                if (callback == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(() -> callback.payResult(payResult, orderId));
            }

            @Override
            public void logoutResult() {
                OnSdkLogoutListener callback = mOnSdkLogoutListener;
                if (callback == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(callback::onLogoutResult);
            }

            @Override
            public void switchResult() {
                OnSdkSwitchCallback callback = mOnSdkSwitchCallback;
                if (callback == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(callback::switchAccount);
            }

            @Override
            public void showSplashView() {
                OnSdkSplashListener listener = mOnSdkSplashListener;
                if (listener == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(listener::splashFinish);
            }

            @Override
            public void isVip(boolean isVip) {
                CallbackListener listener = mIsVipListener;
                if (listener == null) {
                    return;
                }
                // Raw invoke because the slot's type parameter is not kept; the boolean is boxed
                // when passed.
                MainThreadDispatcher.runOnMain(
                        () -> listener.invoke(isVip)
                );
            }

            @Override
            public void getDeviceId(String oaid) {
                CallbackListener listener = mGetDeviceIdListener;
                if (listener == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(
                        () -> listener.invoke(oaid)
                );
            }

            @Override
            public void innerAdFinish() {
                OnInnerAdPlayFinishListener listener = mOnAdFinishListener;
                if (listener == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(listener::playFinish);
            }

            // The plugin's PreloadCallback is passed through unchanged, so the host answers the
            // reload request directly to the plugin.
            @Override
            public void innerAdReload(PreloadCallback callback) {
                OnInnerAdPlayOnReloadListener listener = mOnInnerAdPlayOnReloadListener;
                if (listener == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(() -> listener.reload(callback));
            }

            @Override
            public void innerAdReloadFail(OnInnerAdPlayOnReloadListener.Error error) {
                OnInnerAdPlayOnReloadListener listener = mOnInnerAdPlayOnReloadListener;
                if (listener == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(() -> listener.onFailure(error));
            }

            @Override
            public void innerAdReloadFinish() {
                OnInnerAdPlayOnReloadListener listener = mOnInnerAdPlayOnReloadListener;
                if (listener == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(listener::playFinish);
            }
            @Override
            public void getSdkInfo(boolean success, SdkInfo sdkInfo, String msg) {
                OnSdkInfoListener listener = mOnSdkInfoListener;
                if (listener == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(
                        () -> listener.loadMsg(success, sdkInfo, msg)
                );
            }

            @Override
            public void cancelAccount(int code, String msg) {
                OnSdkCancelAccountListener listener = mOnSdkCancelAccountListener;
                if (listener == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(
                        () -> listener.cancellationAccountResult(code, msg)
                );
            }

            @Override
            public void getGameMenShowResult(HashMap<String, Object> data, int code, String msg) {
                CallbackStatusListener<HashMap<String, Object>> listener = mMenuShowCallbackListener;
                if (listener == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(() -> {
                    // Positive codes mean success. Example: code 1 calls success(data); code 0 or
                    // -2 calls fail("0", msg) or fail("-2", msg), and data is ignored.
                    if (code > 0) {
                        listener.success(data);
                    } else {
                        listener.fail(String.valueOf(code), msg);
                    }
                });
            }

            @Override
            public void getFeedbackResult(int code, String msg) {
                CallbackStatusListener<String> listener = mFeedBackCallbackListener;
                if (listener == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(() -> {
                    // Unlike the two map results, success here receives the message text, because
                    // there is no data object.
                    if (code > 0) {
                        listener.success(msg);
                    } else {
                        listener.fail(String.valueOf(code), msg);
                    }
                });
            }

            @Override
            public void getGameIconShowResult(HashMap<String, Object> data, int code, String msg) {
                CallbackStatusListener<HashMap<String, Object>> listener = mGameIconShowCallbackListener;
                if (listener == null) {
                    return;
                }
                MainThreadDispatcher.runOnMain(() -> {
                    if (code > 0) {
                        listener.success(data);
                    } else {
                        listener.fail(String.valueOf(code), msg);
                    }
                });
            }

            @Override
            public void getDataReportResult(int code, String msg) {
                CallbackStatusListener<String> listener = mDataReportCallbackListener;
                if (listener == null) {
                    return;
                }
                // Same positive-code rule as the other status results; the failure code is turned
                // into a string for fail.
                MainThreadDispatcher.runOnMain(() -> {
                    if (code > 0) {
                        listener.success(msg);
                    } else {
                        listener.fail(String.valueOf(code), msg);
                    }
                });
            }

            @Override
            public void getOpenLinkResult(int code, String msg) {
                CallbackStatusListener<String> listener = mOpenLinkCallbackListener;
                if (listener == null) {
                    return;
                }
                // A code of zero counts as failure here as well, since only values above zero
                // reach success.
                MainThreadDispatcher.runOnMain(() -> {
                    if (code > 0) {
                        listener.success(msg);
                    } else {
                        listener.fail(String.valueOf(code), msg);
                    }
                });
            }
        });
    }
}
