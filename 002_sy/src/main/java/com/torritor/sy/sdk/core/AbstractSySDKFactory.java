/*
 * Base factory for the SDK's Android side. Plugin calls go through a handler built in the
 * constructor, which fans lifecycle and data-report calls out to the app-market and CPS plugins.
 * init(Application) stores the Application and sets up the database, image loading, plugins and
 * web URLs. init(Activity, ...) then starts polling, OAID-gated activation, CPS, behaviour
 * reporting and protection, and sets isInit only when the init callback fires. Splash order, login
 * and logout hooks, link opening and the mapping of server replies to status listeners build on
 * that state; many hooks are left empty for subclasses.
 */
package com.torritor.sy.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.android.util.picture.loader.SyIMG;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.entity.WebUrlSuffix;
import com.torritor.sy.sdk.core.exception.SyFunctionException;
import com.torritor.sy.sdk.core.factory.AbstractSDKFactory;
import com.torritor.sy.sdk.core.factory.ActivityLifecycle;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.AppExit;
import com.torritor.sy.sdk.core.factory.model.DataReport;
import com.torritor.sy.sdk.core.fun.active.flash.rule.FlashRuleProcessor;
import com.torritor.sy.sdk.core.fun.auth.CancellationAccountCallback;
import com.torritor.sy.sdk.core.fun.auth.LoginCallback;
import com.torritor.sy.sdk.core.fun.auth.RegisterCallback;
import com.torritor.sy.sdk.core.fun.error.exce.SyErrorEvent;
import com.torritor.sy.sdk.core.fun.floatball.view.ActionFloatView;
import com.torritor.sy.sdk.core.fun.init.SdkInfoCallback;
import com.torritor.sy.sdk.core.fun.pay.PayResultListener;
import com.torritor.sy.sdk.core.fun.splash.SplashEvent;
import com.torritor.sy.sdk.core.fun.splash.SplashFinish;
import com.torritor.sy.sdk.core.fun.splash.config.SplashConfig;
import com.torritor.sy.sdk.core.fun.splash.impl.SplashScreenActivity;
import com.torritor.sy.sdk.core.ht.SyHTAntiCheatUtil;
import com.torritor.sy.sdk.core.ht.SyHTProtectUtil;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.SyFeedbackReq;
import com.torritor.sy.sdk.core.http.entity.SyGameShowReq;
import com.torritor.sy.sdk.core.http.sse.SSEConnectionManager;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.listener.InitCallback;
import com.torritor.sy.sdk.core.listener.LogoutCallback;
import com.torritor.sy.sdk.core.listener.OpenGamePayPageListener;
import com.torritor.sy.sdk.core.listener.RequestOAIDCallback;
import com.torritor.sy.sdk.core.listener.SwitchAccountCallback;
import com.torritor.sy.sdk.core.listener.SyCallbackStatusListener;
import com.torritor.sy.sdk.core.platform.SyPlatformConfig;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.AppMarketFactory;
import com.torritor.sy.sdk.core.plugin.Cps;
import com.torritor.sy.sdk.core.plugin.CpsFactory;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.common.WebEventActivity;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayFinishListener;
import com.plugin.sy.base.core.fun.extra.SyFeedBackBean;
import com.plugin.sy.base.core.fun.init.SdkInfo;
import com.plugin.sy.base.core.fun.report.Report;
import com.plugin.sy.base.core.model.PayInfo;
import com.plugin.sy.base.core.model.RequestParams;
import com.plugin.sy.base.core.model.RoleMessage;
import com.plugin.sy.base.core.model.SyInitConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

import retrofit2.Call;

/**
 * Because it implements InvocationHandler, an instance can back a java.lang.reflect.Proxy.
 * Subclasses must supply getSplashConfig and getDebugConfig.
 */
public abstract class AbstractSySDKFactory extends AbstractSDKFactory implements
        SdkFactory, ActivityLifecycle, InvocationHandler, SplashEvent {

    public static final String TAG = "sy-sdk";

    /**
     * Null until init(Application) runs; application() returns it, and openLink uses it as the
     * fallback context.
     */
    private Application application;

    protected boolean isDebug = false;
    /**
     * Set to true only inside the init callback and read by getSDkInfo; volatile so the write is
     * seen by whichever thread reads it next.
     */
    protected volatile boolean isInit = false;

    private final SDKInvocationHandler sdkInvocationHandler;

    //应用市场是否已经显示过启动广告
    private volatile boolean appMarketAlreadyShowSplash = false;

    /**
     * The app-market and CPS objects are each registered for both ActivityLifecycle and
     * DataReport, and this factory for SplashEvent. The later calls to
     * sdkInvocationHandler.get(...) and registerLifecycle go through these registrations. The
     * factory then registers itself with SyGlobalUtils.
     */
    protected AbstractSySDKFactory(SyPlatformConfig config) {
        super(config);
        AppMarketFactory appMarketInvoke = AppMarket.getAppMarketInstance();
        CpsFactory cpsInvoke = Cps.getBaseCpsInvoke();
        sdkInvocationHandler = new SDKInvocationHandler.Builder(this, this, syAutoInstance)
                .register(ActivityLifecycle.class, appMarketInvoke)
                .register(ActivityLifecycle.class, cpsInvoke)
                .register(DataReport.class, cpsInvoke)
                .register(DataReport.class, appMarketInvoke)
                .registerEvent(SplashEvent.class, this)
                .build();
        SyGlobalUtils.instance().register(this);
    }

    public AbstractSySDKFactory() {
        this(null);
    }

    /**
     * Every proxied call is handed on unchanged to the handler built in the constructor.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return sdkInvocationHandler.invoke(proxy, method, args);
    }


    /**
     * Relative web paths keyed by WebUrlSuffix; protected so a subclass can replace or extend the
     * map. The three keys with empty strings are still present, so a lookup finds an entry rather
     * than none.
     */
    protected Map<WebUrlSuffix, String> makeWebUrlMap() {
        Map<WebUrlSuffix, String> map = new HashMap<>();
        map.put(WebUrlSuffix.LOGIN, "/h5sdk/client/v2/login");
        map.put(WebUrlSuffix.PAY, "/h5sdk/charge");
        map.put(WebUrlSuffix.VIP_WINDOW, "/h5sdk/apiYellowLogin/vip-customer?type=snmj");
        map.put(WebUrlSuffix.CUSTOMER, "/h5sdk/suspend");
        map.put(WebUrlSuffix.GIFT, "/h5sdk/apiYellowLogin/arrived");
        map.put(WebUrlSuffix.NEW_GAME, "/h5sdk/apiYellowLogin/newgames");
        map.put(WebUrlSuffix.PERSONAL, "/h5sdk/apiYellowLogin/personal");
        map.put(WebUrlSuffix.FLOAT_BALL_FUN, "/h5sdk/floatWindow");
        map.put(WebUrlSuffix.ANTI_ADDICTION, "/h5sdk/client/antiIndulged");
        map.put(WebUrlSuffix.BOX_ONE_KEY_LOGIN, "/h5sdk/box/v2/login");
        map.put(WebUrlSuffix.BOX_AUTHORIZATION_URL, "");
        map.put(WebUrlSuffix.PERSONAL_INFORMATION_PROTECTION, "");
        map.put(WebUrlSuffix.LOGOUT_URL, "");

        map.put(WebUrlSuffix.WELFARE_DRAW, "/h5sdk/client/drawDown");
        map.put(WebUrlSuffix.ANTI_CHEAT_URL, "/h5sdk/client/blocked");

        return map;
    }

    /**
     * The Application is stored first so application() already works during the rest of this
     * method. Setup of the error module is wrapped in try/catch so a failure there is only printed
     * and does not stop initialisation. super.init runs before base() and config() are used below.
     */
    @Override
    public void init(Application application) {
        this.application = application;
        try {
            sdkInvocationHandler.get(SyErrorEvent.class).syErrorInitApplication(application);
        } catch (Exception err) {
            err.printStackTrace();
        }
        super.init(application);
        Log.d(TAG, "init channelId =  " + base().channelId());
        // LitePal must be initialised with the Application before any of its database calls, so
        // this stays in the Application-level init.
        LitePal.initialize(application);
        SyIMG.get().init(application);
        AppMarket.singleInstance().initApplication(application);
        Cps.singleInstance().initApplication(application);
        config().webUrl().requestInit();
        Log.d(TAG, String.format("init: AppKey:%s\tAppName:%s", base().appKey(), base().appName()));
        // Called only for its side effect of creating the SSE manager singleton; the returned
        // instance is discarded.
        SSEConnectionManager.getInstance();
    }

    @Override
    public Application application() {
        return application;
    }

    /**
     * Needs init(Application) to have run first, and call must not be null. Payment polling and
     * the current activity are set before anything else.
     */
    @Override
    public void init(Activity context, SyInitConfig initConfig, InitCallback call) {
        SyGlobalUtils.event().payStartPolling();
        SyGlobalUtils.instance().setActivity(context);
        // Both the permission-check activation report and Cps.active are deferred until the OAID
        // is available, each through its own syncOAID call.
        base().syncOAID(oaid -> {
            sdkInvocationHandler.get(DataReport.class).activeForPermCheck(context);
        });
        AppMarket.init(context);
        // CPS is initialised only when the global shared preference under
        // Cps.SY_CPS_SP_KEY_IS_ACTIVE is true; a missing key counts as false.
        if (SyGlobalUtils.syUtil().activity().globalSP().getBoolean(Cps.SY_CPS_SP_KEY_IS_ACTIVE,false)) {
            Cps.init(context);
        }
        base().syncOAID(oaid -> {
            Cps.active(context, this);
        });
        Log.d(TAG, "init: callbackInvoke");

        // isInit is set before initFinish is called, so code run inside the host's initFinish
        // already sees the SDK as initialised.
        initRegister.invokeCallback(() -> {
            this.isInit = true;
            Log.d(TAG, "init: callback");
            call.initFinish();
        });
        // The behaviour report and protection start right away; they do not wait for the init
        // callback above.
        initGameBehaviorReport();
        initHTProtect();
    }

    /**
     * 初始化安全防护与反作弊
     */
    private void initHTProtect() {
        // Both protection modules are started with a null first argument, and their results are
        // only logged.
        Log.d(TAG, "initHTProtect");
        SyHTProtectUtil.initHTProtect(null, result -> Log.d(TAG, "initHTProtect result ==" + result));
        SyHTAntiCheatUtil.initHTAntiCheat(null, result -> Log.d(TAG, "initHTAntiCheat result ==" + result));
    }

    /**
     * 初始化游戏行为埋点
     */
    private final int MAX_BEHAVIOR_REPORT_TIME = 5;
    /**
     * Counts how often the behaviour flag was still missing. It is never reset, so retries do not
     * restart when init is called again.
     */
    private int behaviorReportTime = 0;

    /**
     * When the config flag is not yet known, this re-posts itself every 1000 ms. Trace: the null
     * check bumps the count to 1, 2, …, 5 and posts each time; on the sixth null check the count
     * reaches 6 > 5 and it gives up. That is at most six checks over about five seconds.
     */
    private void initGameBehaviorReport() {
        AtomicBoolean isGameBehaviorReport = SyGlobalUtils.config().getIsGameBehaviorReport();
        if (isGameBehaviorReport == null) {
            if (++behaviorReportTime > MAX_BEHAVIOR_REPORT_TIME) return;
            SyHandler.get().postDelayed(this::initGameBehaviorReport, 1000);
            return;
        }
        // The "login_flow" event is sent with progress "sdk_init". Its flag fields hold the string
        // "null", not a Java null, and ext_attribute is a one-entry map {"null":"null"}.
        if (isGameBehaviorReport != null && isGameBehaviorReport.get()) {
            HashMap<String, Object> reportMap = new HashMap<>();
            reportMap.put("event", "login_flow");
            HashMap extJson = new HashMap();
            extJson.put("progress", "sdk_init");
            extJson.put("is_forbidden", "null");
            extJson.put("is_forbidden_words", "null");
            extJson.put("is_real_name", "null");
            HashMap extAttribute = new HashMap<>();
            extAttribute.put("null", "null");
            extJson.put("ext_attribute", extAttribute);
            reportMap.put("ext_json", extJson);
            sdkInvocationHandler.get(DataReport.class).reportGameBehaviorEvent(reportMap);
        }
    }


    @Override
    public void exitApp(Activity context) {
        SyGlobalUtils.syUtil().exitApp(context);
    }

    @Override
    public void exitAppForResult(Activity context, AppExit.ExitCallback callback) {
        // The callback always gets true, and it gets it before the exit is started.
        callback.result(true);
        exitApp(context);
    }


    /**
     * Lifecycle hooks from here on do nothing in this class; subclasses override the ones they
     * need.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onRestart(Activity activity) {

    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    /**
     * Used only when the SDK's own splash screen is shown by showSplash.
     */
    protected abstract SplashConfig getSplashConfig();


    /**
     * Same as the two-argument form with a finish callback that does nothing.
     */
    @Override
    public void showSplashView(Activity activity) {
        showSplash(activity, () -> {

        });
    }

    @Override
    public void showSplashView(Activity activity, SplashFinish splashFinish) {
        showSplash(activity, splashFinish);
    }


    /**
     * While the app market is live, only the first call may show a splash. If the market shows its
     * ad, the flag is set and the method returns. If not, the flag is set and the SDK splash is
     * shown instead. Any later call just calls finish(). With no live app market, the SDK splash
     * is shown on every call.
     */
    @Override
    public void showSplash(Activity activity, SplashFinish splashFinish) {
        if (AppMarket.isLive()) {
            if (appMarketAlreadyShowSplash) {
                splashFinish.finish();
                return;
            }
            //应用市场显示Splash
            boolean shown = AppMarket.singleInstance().showSplashView(activity, splashFinish);
            if (shown) {
                appMarketAlreadyShowSplash = true;
                return;
            }
            //应用市场没有显示Splash广告时，显示SDK广告
            appMarketAlreadyShowSplash = true;
        }
        //全部都没有启动广告时，显示sdk启动页面
        SplashScreenActivity.show(activity, getSplashConfig(), splashFinish);
    }


    @Override

    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    /**
     * Stops anti-cheat and clears the flash rules for whichever activity is destroyed, not only
     * the main one.
     */
    @Override
    public void onDestroy(Activity activity) {
        SyHTAntiCheatUtil.cancel();
        FlashRuleProcessor.getInstance().cleanup();
    }


    /**
     * Lets the handler's registered plugins follow this FragmentActivity's lifecycle.
     */
    @Override
    public void registerActivityLifecycle(FragmentActivity activity) {
        sdkInvocationHandler.registerLifecycle(activity);
    }

    /**
     * A debug config is built only when debug is true, with a fresh getDebugConfig(this) on each
     * such call; false clears it to null.
     */
    @Override
    public void setDebug(boolean debug) {
        this.isDebug = debug;
        SyGlobalUtils.instance().setDebug(debug).setDebugConfig(debug ? getDebugConfig(this) : null);
    }

    /**
     * Before initialisation the callback gets false with an empty SdkInfo, and then
     * SyFunctionException is thrown. Once isInit is true, this method does nothing.
     */
    @Override
    public void getSDkInfo(SdkInfoCallback call) {
        if (!isInit) {
            call.loadMsg(false, new SdkInfo(), "还未初始化");
            throw new SyFunctionException("还未初始化，无法获取");
        }
    }

    /**
     * Passes the callback straight to the OAID lookup used during init.
     */
    @Override
    public void getOAID(RequestOAIDCallback requestOAIDCallback) {
        base().syncOAID(requestOAIDCallback);
    }

    protected abstract DebugConfig getDebugConfig(UtilFactory factory);

    @Override
    public void setLoginCallback(LoginCallback loginCallback) {

    }

    @Override
    public void setRegisterCallBack(RegisterCallback registerCallBack) {

    }

    @Override
    public void setSwitchAccountCallback(SwitchAccountCallback switchAccountCallback) {

    }

    @Override
    public void setLogoutCallback(LogoutCallback logoutCallback) {

    }

    @Override
    public void setOpenGamePayPageListener(OpenGamePayPageListener openGamePayPageListener) {

    }


    /**
     * Throws SyFunctionException unless the user has accepted the privacy agreement; otherwise
     * this class does nothing further here.
     */
    @Override
    public void login(Activity activity) {
        if (!UserProtocolActivity.agree(activity)) {
            throw new SyFunctionException("还未同意隐私协议");
        }
    }


    /**
     * Ends the protection and anti-cheat sessions and cancels the SSE connection, whatever the two
     * flags are.
     */
    @Override
    public void logout(boolean restartLogin, boolean isLogoutCallback) {
        SyHTProtectUtil.logOut();
        SyHTAntiCheatUtil.logOut();
        SSEConnectionManager.getInstance().sseCancel();
    }

    @Override
    public void initUserInfo(String uid, String userName, String token) {

    }

    @Override
    public void pay(Activity context, PayInfo payInfo, PayResultListener payCallback) {

    }

    @Override
    public void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback cancellationAccountCallback) {

    }

    @Override
    public void switchAccount(Activity activity) {

    }

    @Override
    public void reportedData(Report report, RoleMessage roleMessage) {
        // roleMessage is changed in place and must not be null. The app key is always set, while
        // token and user id are set only when a user is logged in.
        roleMessage.setAppKey(base().appKey());
        if (config().isLogin()) {
            SyUserInfo user = config().getUserInfo();
            roleMessage.setAccessToken(user.getAccessToken());
            roleMessage.setUserId(user.getUserId());
            // Anti-cheat polling and role info start only on ENTER_GAME with a logged-in user; the
            // role is passed with a null second argument.
            if (report == Report.ENTER_GAME) {
                SyHTAntiCheatUtil.startPoll();
                SyHTAntiCheatUtil.setRoleInfo(roleMessage,null);
            }
        }
    }

    @Override
    public void dataReport(String platformAppKey, String eventType, HashMap<String, Object> params, SyCallbackStatusListener<String> listener) {
        // The host passes (appKey, eventType): the event is reported like the behaviour events,
        // as {event, ext_json}, to the report module and the channel and CPS plugins.
        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("event", eventType);
        reportMap.put("ext_json", params);
        // The same map goes to three receivers: the handler's DataReport, then the CPS and
        // app-market singletons directly.
        sdkInvocationHandler.get(DataReport.class).reportGameBehaviorEvent(reportMap);
        Cps.singleInstance().reportGameBehaviorEvent(reportMap);
        AppMarket.singleInstance().reportGameBehaviorEvent(reportMap);
        // Success is reported right away with the event type; it does not wait for any receiver to
        // finish.
        listener.success(eventType);
    }

    @Override
    public void showVIPWindows(Context context) {
        // Opens the web page for the VIP_WINDOW URL held by config().webUrl().
        WebEventActivity.load(context, new LoadConfig(config().webUrl().get(URLType.VIP_WINDOW)));
    }

    @Override
    public void setGameMenuShowCallback(String appKey, SyCallbackStatusListener<HashMap<String, Object>> listener) {
        // The request carries the given appKey and the current user id; the server reply is mapped
        // by statusCallback.
        http().sy().gameMenuShow(new SyGameShowReq(appKey, config().getUserId())).enqueue(statusCallback(listener));
    }

    /**
     * VIP 以游戏最近一次上报的角色 VIP 等级为准
     */
    @Override
    public void isVIP(CallbackListener<Boolean> listener) {
        RoleMessage role = SyGlobalUtils.event().getRoleMessage();
        // A role with VIP level 3 gives true; level 0, a null level or no reported role gives
        // false.
        listener.invoke(role != null && role.getVipLevel() != null && role.getVipLevel() > 0);
    }

    /**
     * Game params are added to the link as query parameters; the result is whether the page
     * loaded.
     */
    @Override
    public void openLink(String url, HashMap<String, Object> params, SyCallbackStatusListener<String> listener) {
        // A null or empty url fails at once with code "-1".
        if (TextUtils.isEmpty(url)) {
            listener.fail("-1", "url is empty");
            return;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            // Example: "page?x=1" with params {a=1} builds "page?x=1&a=1". Values pass through
            // String.valueOf, so a null value is sent as "null", and Uri.Builder encodes each
            // parameter.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        String link = builder.build().toString();
        // Falls back to the Application context when no main activity is set.
        Activity activity = SyGlobalUtils.instance().getInitMainActivity();
        WebEventActivity.load(activity != null ? activity : application(), new LoadConfig(link), success -> {
            if (Boolean.TRUE.equals(success)) {
                listener.success(link);
            } else {
                listener.fail("-1", "load failed");
            }
        });
    }

    @Override
    public void preloadStimulateAd(Activity activity, RequestParams requestParams) {

    }

    @Override
    public void showStimulateAd(Activity activity, RequestParams requestParams, OnInnerAdPlayFinishListener listener) {

    }

    @Override
    public void setGameIconShowCallback(String appKey, SyCallbackStatusListener<HashMap<String, Object>> listener) {
        // Same request shape and reply handling as setGameMenuShowCallback, but for the game icon.
        http().sy().gameIconShow(new SyGameShowReq(appKey, config().getUserId())).enqueue(statusCallback(listener));
    }

    @Override
    public void submitFeedback(SyFeedBackBean feedBackBean, SyCallbackStatusListener<String> listener) {
        // The feedback request combines the app key, the current user info and the bean from the
        // caller.
        http().sy().submitFeedback(new SyFeedbackReq(base().appKey(), config().getUserInfo(), feedBackBean))
                .enqueue(statusCallback(listener));
    }

    /**
     * 服务器结果交给监听：ret 为 1 时交回 content，否则交回服务器的 ret 和 msg；请求失败为 -1
     */
    private static <T> EntityCallback<SyResp<T>> statusCallback(SyCallbackStatusListener<T> listener) {
        // A reply with ret null gives fail("null", msg), because String.valueOf of a null Integer
        // gives "null"; ret 0 gives fail("0", msg).
        return new EntityCallback<SyResp<T>>() {
            @Override
            public void onResponse(@NotNull SyResp<T> resp) {
                if (resp.getRet() != null && resp.getRet() == 1) {
                    listener.success(resp.getContent());
                } else {
                    listener.fail(String.valueOf(resp.getRet()), resp.getMsg());
                }
            }

            @Override
            public void onFailure(@NotNull Call<SyResp<T>> call, @NotNull Throwable t) {
                // The parent's failure handling runs before the listener is told.
                super.onFailure(call, t);
                listener.fail("-1", t.getMessage());
            }
        };
    }

    /**
     * Left empty here; dataReport sends behaviour events to the receivers itself.
     */
    @Override
    public void reportGameBehaviorEvent(HashMap<String, Object> reportData) {

    }

    @Override
    public void floatPopupShow(Activity activity, boolean a) {
        // The ball opens the float-ball function page when clicked.
        ActionFloatView.Single.INSTANCE.showFloatView(activity,
                new com.torritor.sy.sdk.core.fun.floatball.Config(null, false, v ->
                        WebEventActivity.load(activity, new LoadConfig(config().webUrl().get(URLType.FLOAT_BALL_FUN)))),
                floatView -> {
                });
    }

    @Override
    public void floatPopupDismiss() {
        // Removal is posted to the UI handler, so this can be called from any thread.
        SyHandler.getUi().post(ActionFloatView.Single.INSTANCE::remove);
    }

}
