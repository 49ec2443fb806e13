/*
 * Gathers every host-facing SDK call into one interface by extending the module interfaces and
 * adding the calls below; WxSDK returns a proxy of it. Calls declared here have SdkFactory as
 * their declaring interface, while inherited calls keep their own, such as LoginAuth for the login
 * calls, and the declaring interface is what routes each call to its modules.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.torritor.sy.sdk.core.factory.model.AppExit;
import com.torritor.sy.sdk.core.factory.model.DataReport;
import com.torritor.sy.sdk.core.factory.model.LoginAuth;
import com.torritor.sy.sdk.core.factory.model.Pay;
import com.torritor.sy.sdk.core.factory.model.StimulateAdApi;
import com.torritor.sy.sdk.core.fun.init.SdkInfoModel;
import com.torritor.sy.sdk.core.fun.splash.SplashFinish;
import com.torritor.sy.sdk.core.listener.ActivityInit;
import com.torritor.sy.sdk.core.listener.ApplicationInit;
import com.torritor.sy.sdk.core.listener.CallbackListener;
import com.torritor.sy.sdk.core.listener.OpenGamePayPageListener;
import com.torritor.sy.sdk.core.listener.RequestOAIDCallback;
import com.torritor.sy.sdk.core.listener.SyCallbackStatusListener;
import com.plugin.sy.base.core.fun.extra.SyFeedBackBean;

import java.util.HashMap;

/**
 * SDK 对外接口。每个方法按其声明的接口分发到注册在该接口下的模块
 */
public interface SdkFactory extends ApplicationInit, ActivityInit, ActivityLifecycle, LoginAuth, Pay,
        DataReport, StimulateAdApi, AppExit, SdkInfoModel {

    void showSplashView(Activity activity);

    void showSplashView(Activity activity, SplashFinish splashFinish);

    /**
     * Takes a support-library FragmentActivity rather than a plain Activity.
     */
    void registerActivityLifecycle(FragmentActivity activity);

    void setDebug(boolean debug);

    /**
     * The OAID comes back through the callback, not as a return value.
     */
    void getOAID(RequestOAIDCallback requestOAIDCallback);

    void setOpenGamePayPageListener(OpenGamePayPageListener openGamePayPageListener);

    void dataReport(String platformAppKey, String eventType, HashMap<String, Object> params, SyCallbackStatusListener<String> listener);

    void showVIPWindows(Context context);

    void setGameMenuShowCallback(String appKey, SyCallbackStatusListener<HashMap<String, Object>> listener);

    void setGameIconShowCallback(String appKey, SyCallbackStatusListener<HashMap<String, Object>> listener);

    /**
     * The answer arrives through the listener, not as a return value.
     */
    void isVIP(CallbackListener<Boolean> listener);

    void openLink(String url, HashMap<String, Object> params, SyCallbackStatusListener<String> listener);

    void submitFeedback(SyFeedBackBean feedBackBean, SyCallbackStatusListener<String> listener);

    void floatPopupShow(Activity activity, boolean a);

    /**
     * The only method with a body here; it passes true as a.
     */
    default void floatPopupShow(Activity activity) {
        floatPopupShow(activity, true);
    }

    void floatPopupDismiss();
}
