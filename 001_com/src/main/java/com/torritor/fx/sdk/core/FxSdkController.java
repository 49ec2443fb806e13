/*
 * Declares the calls a game makes on the SDK: application setup, init, login and logout, role
 * reporting, payment, ads, the floating menu, account cancellation, data reporting, feedback and
 * customer service. It extends ActivityLifecycle, so one implementation also receives activity
 * lifecycle events. Every method returns void, so results come back through listeners passed in or
 * registered beforehand. The default methods reduce the convenience overloads to the abstract
 * ones.
 */
package com.torritor.fx.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.torritor.fx.sdk.core.entity.FxFeedBackBean;
import com.torritor.fx.sdk.core.entity.FxInitConfig;
import com.torritor.fx.sdk.core.entity.IngotsParams;
import com.torritor.fx.sdk.core.entity.PayParams;
import com.torritor.fx.sdk.core.entity.Report;
import com.torritor.fx.sdk.core.entity.RequestParams;
import com.torritor.fx.sdk.core.entity.RoleMessage;
import com.torritor.fx.sdk.core.listener.ActivityLifecycle;
import com.torritor.fx.sdk.core.listener.CallbackListener;
import com.torritor.fx.sdk.core.listener.CallbackStatusListener;
import com.torritor.fx.sdk.core.listener.CancellationAccountCallback;
import com.torritor.fx.sdk.core.listener.FxSplashListener;
import com.torritor.fx.sdk.core.listener.InitCallback;
import com.torritor.fx.sdk.core.listener.LoginCallback;
import com.torritor.fx.sdk.core.listener.LogoutCallback;
import com.torritor.fx.sdk.core.listener.OnInnerAdPlayFinishListener;
import com.torritor.fx.sdk.core.listener.PayResultListener;
import com.torritor.fx.sdk.core.listener.RegisterCallback;
import com.torritor.fx.sdk.core.listener.RequestOAIDCallback;
import com.torritor.fx.sdk.core.listener.SdkInfoCallback;
import com.torritor.fx.sdk.core.listener.SwitchAccountListener;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述: SDK控制
 */
public interface FxSdkController extends ActivityLifecycle {

    void initApplication(Application context);

    /**
     * Takes both the base Context and the Application, separately from initApplication, so an
     * implementation can do setup before the Application has a fully attached context.
     */
    void initApplicationAttach(Context context, Application application);

    /**
     * 返回唯一的deviceId
     */
    void getDeviceId(Context context, RequestOAIDCallback callback);

    /***
     * 注册
     */
    void setRegisterCallback(RegisterCallback callback);

    /**
     * 登录回调
     */
    void setLoginCallback(LoginCallback callback);

    /**
     * 登录；callback 不为空时先设置为登录回调
     */
    default void login(Activity activity, LoginCallback callback) {
        // A null callback leaves any login callback registered earlier in place, so
        // login(activity, null) behaves exactly like login(activity).
        if (callback != null) {
            setLoginCallback(callback);
        }
        // Runs only after setLoginCallback, so the result of this login reaches the callback just
        // passed rather than an older one.
        login(activity);
    }

    void login(Activity activity);

    /**
     * 系统初始化
     */
    void init(Activity activity, FxInitConfig config, InitCallback callback);

    /**
     * 用户登出回调
     */
    void setLogoutCallback(LogoutCallback callback);

    /**
     * 退出登录
     */
    void logout(boolean isLocalOutLogin);

    /***
     * 退出登录
     */
    default void logout() {
        // Passes false as isLocalOutLogin; what that flag changes is left to the implementation of
        // the two-argument logout.
        logout(false);
    }

    /**
     * 上传角色数据
     */
    void reportedData(Report report, RoleMessage roleMessage);

    /**
     * Superseded by the two-argument initUserInfo, which takes no extInfo and no reserve string.
     */
    @Deprecated
    void initUserInfo(Activity activity, String fxUserId, String extInfo, String reserve);

    void initUserInfo(Activity activity, String fxUserId);

    void switchRole(Activity activity);

    /**
     * 生成订单，调起支付
     * 方法名： pay(Activity activity, PayParams params, PayResultListener listener);
     *
     * @param activity 上下文
     * @param params   支付参数
     * @param listener 支付回调
     */
    void pay(Activity activity, PayParams params, PayResultListener listener);


    /**
     * 调用内部的视频广告回调有监听
     *
     * @param activity 上下文
     * @param params   广告参数
     * @param listener 播放监听
     */
    void showStimulateAd(Activity activity, RequestParams params, OnInnerAdPlayFinishListener listener);

    /**
     * 调用内部的视频广告回调
     *
     * @param activity 上下文
     */
    default void showStimulateAd(Activity activity, RequestParams requestParams) {
        // The empty lambda shows that the listener's single method takes no arguments; callers of
        // this overload get no signal when the ad finishes.
        showStimulateAd(activity, requestParams, () -> {
        });
    }

    /**
     * 预加载内部的视频广告回调
     *
     * @param activity 上下文
     */
    void preloadStimulateAd(Activity activity, RequestParams requestParams);

    /**
     * 注册生命周期
     */
    void registerLifecycle(FragmentActivity activity);

    /**
     * 切换账号
     */
    void switchingAccount(Activity activity);

    /**
     * 消耗元宝校验
     */
    void ingotConsumption(IngotsParams ingotsParams);

    /**
     * 退出游戏
     */
    void exitApp(Activity activity);

    /**
     * 显示SDK生成的游戏按钮、菜单
     */
    void showFloat(Activity activity);

    /**
     * Counterpart of showFloat, but it takes no Activity, so an implementation has to remember
     * which float it showed.
     */
    void dismissFloat();

    /**
     * 接收通知,是否显示客服
     */
    void setGameIconShowCallback(String appKey, CallbackStatusListener<HashMap<String, Object>> listener);

    /**
     * 根据监听回调码code处理，回传Map数据
     */
    void setGameMenuShowCallback(String appKey, CallbackStatusListener<HashMap<String, Object>> listener);

    /**
     * 开屏广告
     */
    void showSplashView(Activity activity, FxSplashListener listener);

    /**
     * 申请注销用户
     */
    void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback listener);

    /***
     * 数据上报函数
     *
     * @param listener         结果回调
     */
    void dataReport(String appKey, String eventType, HashMap<String, Object> params, CallbackStatusListener<String> listener);

    /***
     * 获取SDK信息
     * (e.g. Version, Name …)
     */
    void getSDkInfo(SdkInfoCallback callback);

    /**
     * 提交玩家意见反馈
     *
     * @param fxFeedBackBean             反馈意见
     * @param listener                  结果回调
     */
    void submitFeedback(FxFeedBackBean fxFeedBackBean, CallbackStatusListener<String> listener);

    /**
     * 是否有VIP认证
     */
    void isVIP(CallbackListener<Boolean> listener);

    /**
     * 联系官方客服
     */
    void openLink(String url, HashMap<String, Object> paramMap, CallbackStatusListener<String> listener);

    /**
     * 设置切换账号，监听
     */
    void setSwitchingAccountListener(SwitchAccountListener listener);

    /***
     * 游戏行为事件上报
     *
     * @param data 上报参数
     */
    void reportGameBehaviorEvent(Map<String, Object> data);

    /**
     * VIP客服窗口
     */
    void showVIPCustomerWindow(Context context);


}
