/*
 * Gives platform adapters a base for FxSdkController in which almost every call does nothing, so a
 * subclass overrides only what its platform supports. The game-facing pay call is turned into a
 * PlatformPayParams and passed to the abstract pay overload. The float-widget calls and the
 * one-argument initUserInfo are sent on to their other forms. Publishing identifiers come from the
 * application's meta-data through PlatformParams, which holds no values of its own.
 */
package com.torritor.fx.sdk.core.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torritor.fx.sdk.core.FxSdkController;
import com.torritor.fx.sdk.core.entity.IngotsParams;
import com.torritor.fx.sdk.core.entity.PayParams;
import com.torritor.fx.sdk.core.entity.PlatformPayParams;
import com.torritor.fx.sdk.core.entity.RequestParams;
import com.torritor.fx.sdk.core.entity.RoleMessage;
import com.torritor.fx.sdk.core.listener.CallbackListener;
import com.torritor.fx.sdk.core.listener.CancellationAccountCallback;
import com.torritor.fx.sdk.core.listener.DebugConfig;
import com.torritor.fx.sdk.core.listener.LogoutCallback;
import com.torritor.fx.sdk.core.listener.OnInnerAdPlayFinishListener;
import com.torritor.fx.sdk.core.listener.PayResultListener;
import com.torritor.fx.sdk.core.listener.RequestOAIDCallback;
import com.torritor.fx.sdk.core.listener.SdkInfoCallback;
import com.torritor.fx.sdk.core.listener.SwitchAccountListener;
import com.torritor.fx.sdk.core.utils.AppUtil;

/**
 * 平台接入基类：游戏调用 FxSdkController，这里把名字与平台方法不同的调用转到平台方法上
 * （pay 转 PlatformPayParams，showFloat/dismissFloat 转 onShowFloatWidget/onCloseFloatWidget）。
 * 子类覆盖时先调用 super 的方法，在此为空实现。
 */
public abstract class AbstractPlatformInterface implements FxSdkController {

    /**
     * 发行参数，取自应用 meta-data
     */
    protected final PlatformParams params = new PlatformParams();

    /**
     * Holds no state: each getter reads the manifest again through AppUtil.getMetaData with an
     * empty default, so a missing key gives an empty string, never null.
     */
    public static class PlatformParams {

        public String getGameId(Application application) {
            return AppUtil.getMetaData(application, "FX_GAME_ID", "");
        }

        public String getGameSecret(Application application) {
            return AppUtil.getMetaData(application, "FX_GAME_SECRET", "");
        }

        public String getPlatformId(Application application) {
            return AppUtil.getMetaData(application, "FX_PLATFORM_ID", "");
        }
    }

    /**
     * 平台下单支付
     */
    public abstract void pay(Activity activity, PlatformPayParams params, PayResultListener listener);

    @Override
    public void pay(Activity activity, PayParams params, PayResultListener listener) {
        // The parameter params hides the field of the same name, so here it is the game's
        // PayParams. The copy uses one setter per field, so a field added to both classes but not
        // here reaches the platform as null. A null params throws NullPointerException at the
        // first getter.
        pay(activity, new PlatformPayParams()
                .setCpTradeNo(params.getCpTradeNo())
                .setAppRoleId(params.getAppRoleId())
                .setAppRoleName(params.getAppRoleName())
                .setServerId(params.getServerId())
                .setProductId(params.getProductId())
                .setProduct(params.getProduct())
                .setNotifyUrl(params.getNotifyUrl())
                .setExchangeRate(params.getExchangeRate())
                .setTotalFee(params.getTotalFee())
                .setSign(params.getSign()), listener);
    }

    @Override
    public void showFloat(Activity activity) {
        // Goes to onShowFloatWidget, which is empty here, so nothing is shown unless a subclass
        // overrides that hook.
        onShowFloatWidget(activity);
    }

    @Override
    public void dismissFloat() {
        onCloseFloatWidget();
    }

    /**
     * 只有用户ID时，其余两项为空
     */
    @Override
    public void initUserInfo(Activity activity, String fxUserId) {
        // Passes null for the last two arguments of the four-argument overload, so an override of
        // that overload must accept null for both.
        initUserInfo(activity, fxUserId, null, null);
    }

    public void onShowFloatWidget(Activity activity) {
    }

    public void onCloseFloatWidget() {
    }

    public void showTip(Context context) {
    }

    /**
     * 没有调试配置时为 null
     */
    public DebugConfig getDebugConfig() {
        // Callers must check for null before use; a subclass returns its own DebugConfig to offer
        // settings.
        return null;
    }

    @Override
    public void preloadStimulateAd(Activity activity, RequestParams requestParams) {
    }

    /**
     * Empty here, so the listener is never called, and a game waiting on it gets no answer unless
     * the adapter overrides this method.
     */
    @Override
    public void showStimulateAd(Activity activity, RequestParams params, OnInnerAdPlayFinishListener listener) {
    }

    @Override
    public void setLogoutCallback(LogoutCallback callback) {
    }

    @Override
    public void setSwitchingAccountListener(SwitchAccountListener listener) {
    }

    @Override
    public void switchingAccount(Activity activity) {
    }

    /**
     * As with showStimulateAd, isVIP, getDeviceId, getSDkInfo and cancellationAccount never call
     * their callback in this base class.
     */
    @Override
    public void isVIP(CallbackListener<Boolean> listener) {
    }

    @Override
    public void showVIPCustomerWindow(Context context) {
    }

    @Override
    public void getDeviceId(Context context, RequestOAIDCallback callback) {
    }

    @Override
    public void logout(boolean isLocalOutLogin) {
    }

    @Override
    public void getSDkInfo(SdkInfoCallback callback) {
    }

    @Override
    public void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback listener) {
    }

    /**
     * 以下几项在平台 SDK 中没有对应调用，不做处理
     */
    @Override
    public void initApplicationAttach(Context context, Application application) {
    }

    @Override
    public void switchRole(Activity activity) {
    }

    @Override
    public void registerLifecycle(FragmentActivity activity) {
    }

    @Override
    public void ingotConsumption(IngotsParams ingotsParams) {
    }

    /**
     * The lifecycle forwarding methods all do nothing here; an adapter overrides the ones its
     * platform needs and leaves the rest.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }
}
