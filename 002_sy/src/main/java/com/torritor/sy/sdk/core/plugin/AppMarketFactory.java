/*
 * Defines the operations a channel plugin exposes to the core: login, logout, payment, exit,
 * splash, account cancellation, web result forwarding and protocol access. AppMarket obtains an
 * implementation reflectively and wraps it in a logging proxy. The WebBridgeObserver parent lets
 * the raw instance be registered on a SyWebView, and DataReport adds reporting.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.factory.model.DataReport;
import com.torritor.sy.sdk.core.fun.auth.CancellationAccountCallback;
import com.torritor.sy.sdk.core.fun.splash.SplashFinish;
import com.torritor.sy.sdk.core.listener.LogoutCallback;
import com.torritor.sy.sdk.core.plugin.am.AmExitAppCallback;
import com.torritor.sy.sdk.core.plugin.am.AppMarketLoginCallback;
import com.torritor.sy.sdk.core.plugin.am.LoginType;
import com.torritor.sy.sdk.core.plugin.am.NoContainerLoginCallback;
import com.torritor.sy.sdk.core.plugin.am.SyAmProtocol;
import com.torritor.sy.sdk.core.plugin.am.ThirdPayInfo;
import com.torritor.sy.sdk.core.plugin.am.ThirdPayResultListener;
import com.plugin.sy.base.core.model.RoleMessage;

public interface AppMarketFactory extends SdkExpendFactory, WebBridgeObserver, DataReport {

    void setLogoutCallback(LogoutCallback logoutCallback);

    /**
     * 获取默认的游戏后缀参数
     */
    String getDefaultUrlParam();

    /**
     * 登录
     * @param loginType {@link LoginType}
     * @param loginCallback {@link AppMarketLoginCallback}
     */
    boolean login(Activity activity, LoginType loginType, AppMarketLoginCallback loginCallback);

    /**
     * 预加载登录回调
     */
    void preloadAppMarketLoginCallback(AppMarketLoginCallback loginCallback);

    /**
     * 注销
     * @param isForced 是否强制
     */
    void logout(boolean isForced);

    /**
     * 支付
     * @param thirdPayInfo {@link ThirdPayInfo}
     * @param thirdPayResultListener {@link ThirdPayResultListener}
     */
    void pay(Activity activity, ThirdPayInfo thirdPayInfo, ThirdPayResultListener thirdPayResultListener);
    boolean exitApp(Activity activity, AmExitAppCallback amExitAppCallback);
    /**
     * AppMarket.thirdLogin sends this value as the third app id in its login request.
     */
    String thirdAppId(Context context);
    boolean showSplashView(Activity activity, SplashFinish splashFinish);
    /**
     * Receives the standard Android activity-result values (request code, result code, data
     * intent) together with the hosting FragmentActivity.
     */
    void onWebActivityResult(FragmentActivity activity, int requestCode, int resultCode, Intent intent);
    /**
     * Does the same for runtime-permission results: the request code, plus the permissions and
     * their grant results in matching order.
     */
    void onWebRequestPermissionsResult(FragmentActivity activity, int requestCode, String[] permissions, int[] grantResults);

    /**
     * 发送渠道账号注销信息
     */
    void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback cancellationAccountCallback);

    /**
     * 游戏内无直接关闭容器并登录 {@link NoContainerLoginCallback}
     */
    void setNoContainerLoginCallback(NoContainerLoginCallback noContainerLoginCallback);

    /**
     * 拦截三方
     */
    String channelIntercept();

    /**
     * 切换账号
     */
    void switchAccountYes();

    boolean isInvisible();


    /**
     * Returns the channel's SyAmProtocol; when the plugin is absent, callers get whatever the
     * generated empty proxy returns.
     */
    SyAmProtocol getProtocol();
}
