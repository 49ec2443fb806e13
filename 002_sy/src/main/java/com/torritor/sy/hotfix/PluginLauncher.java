/*
 * Bridges a host application and WxSDK: the host supplies an SDKInterface plus weak references to
 * its Application and Activity, and each call is forwarded to WxSDK with a callback that logs the
 * outcome and relays it to that SDKInterface. launch has to run first, because it stores the
 * sdkInterface that every callback reports to; initSdk then records the Activity that pay,
 * showSplashView and showStimulateAd read, and registers the account listeners. The static
 * lifecycle methods forward Activity events to WxSDK without touching the singleton's fields.
 * Failures arriving with string codes are relayed as ints, with -1 for an empty code.
 */
package com.torritor.sy.hotfix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.hotfix.util.ObservableUtils;
import com.torritor.sy.hotfix.util.SpUtil;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.listener.SyCallbackStatusListener;
import com.plugin.sy.base.LaunchParameter;
import com.plugin.sy.base.PluginConstant;
import com.plugin.sy.base.SDKInterface;
import com.plugin.sy.base.core.fun.PreloadCallback;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayOnReloadListener;
import com.plugin.sy.base.core.fun.extra.SyFeedBackBean;
import com.plugin.sy.base.core.model.PayInfo;
import com.plugin.sy.base.core.model.RequestParams;
import com.plugin.sy.base.core.model.RoleMessage;
import com.plugin.sy.base.core.model.SyInitConfig;
import com.plugin.sy.base.model.DataReportEventBean;
import com.plugin.sy.base.model.OpenLinkEventBean;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PluginLauncher {

    /**
     * volatile is what makes the double-checked locking in getInstance correct, so no thread can
     * see a reference to a half-constructed launcher.
     */
    private static volatile PluginLauncher instance = null;
    /**
     * Host-side receiver of every result, set only by launch once its application reference is
     * non-null; until then every relaying callback would dereference null.
     */
    private SDKInterface sdkInterface;
    /**
     * Set only by initSdk; pay, showSplashView and showStimulateAd call get() on it, so they need
     * initSdk to have stored a non-null reference first.
     */
    private WeakReference<Activity> mActivityWeakReference = null;

    private PluginLauncher() {
    }

    /**
     * Lock-free fast path when the singleton exists; the second null check inside the lock stops
     * two racing threads from each creating an instance.
     */
    public static PluginLauncher getInstance() {
        if (instance == null) {
            synchronized (PluginLauncher.class) {
                if (instance == null) {
                    instance = new PluginLauncher();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the singleton untouched when the application reference is null, the configured
     * singleton on success, and null after any exception.
     */
    public static PluginLauncher launch(LaunchParameter param) {
        try {
            PluginLauncher launcher = PluginLauncher.getInstance();
            Log.e("sy-sdk-hotfix", "PluginLauncher launch application:" + param.getApplicationWeakReference());
            if (param.getApplicationWeakReference() == null) {
                return launcher;
            }
            // Hands the host's observable to ObservableUtils, passing null as the first argument.
            ObservableUtils.getInstance().setEventObservable(null, param.getHostObservable());
            // Must be stored before initSdk, since the init-success and account callbacks all
            // relay through this field.
            launcher.sdkInterface = param.getSdkInterface();

            Log.e("sy-sdk-plugin", "PluginLauncher.launch 插件版本");
            // get() returns null once the application is collected, and WxSDK receives it as is.
            WxSDK.getInstance().init(param.getApplicationWeakReference().get());
            // Stores the fixed version string under the plugin-version key through SpUtil.
            SpUtil.setSpValue(param.getApplicationWeakReference().get(), PluginConstant.SY_PLUGIN_VERSION_NAME, "1.0.0");
            return launcher;
        } catch (Exception e) {
            Log.e("sy-sdk-hotfix", "插件启动失败:" + e.getMessage());
            e.printStackTrace();
            // A failed launch drops the singleton so a later call starts fresh
            instance = null;
        }
        return null;
    }

    /**
     * A null Activity reference returns the singleton without recording anything or registering
     * listeners; on exception the current instance is returned rather than null, unlike launch.
     */
    public static PluginLauncher initSdk(WeakReference<Activity> activityWeakReference, SyInitConfig config) {
        try {
            PluginLauncher launcher = PluginLauncher.getInstance();
            Log.e("sy-sdk-hotfix", "PluginLauncher initSdk activityWeakReference:" + activityWeakReference);
            if (activityWeakReference == null) {
                return launcher;
            }
            launcher.mActivityWeakReference = activityWeakReference;
            // The same reference is shared with ObservableUtils so both sides work against one
            // Activity.
            ObservableUtils.getInstance().setActivityWeakReference(activityWeakReference);
            // If the Activity has been collected, get() yields null and this throws, so the catch
            // below runs and initListener is skipped.
            activityWeakReference.get().runOnUiThread(() -> {
                WxSDK.getInstance().init(activityWeakReference.get(), config, () -> {
                    // initSuccess reaches the host only when WxSDK invokes this completion.
                    launcher.sdkInterface.initSuccess();
                });
            });
            // Runs on the calling thread, so when the caller is off the UI thread the listeners
            // may be registered before the posted init has run.
            launcher.initListener();
            return launcher;
        } catch (Exception e) {
            Log.e("sy-sdk-hotfix", "PluginLauncher initSdk Failed " + e.getMessage());
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Registers four WxSDK listeners that log and relay login, registration, logout and
     * account-switch events unchanged to sdkInterface; each successful initSdk registers them
     * again.
     */
    private void initListener() {
        WxSDK.getInstance().setLoginCallback((result, user, errorMsg, isRestartLogin) -> {
            Log.e("sy-sdk-hotfix", "PluginLauncher setLoginCallback result " + result + " errorMsg " + errorMsg + " isRestartLogin " + isRestartLogin);
            sdkInterface.loginResult(result, user, errorMsg, isRestartLogin);
        });

        WxSDK.getInstance().setRegisterCallBack((username, password) -> {
            Log.e("sy-sdk-hotfix", "PluginLauncher setRegisterCallBack");
            sdkInterface.registerResult(username, password);
        });

        WxSDK.getInstance().setLogoutCallback(() -> {
            Log.e("sy-sdk-hotfix", "PluginLauncher setLogoutCallback");
            sdkInterface.logoutResult();
        });

        WxSDK.getInstance().setSwitchAccountCallback(() -> {
            Log.e("sy-sdk-hotfix", "PluginLauncher setSwitchAccountCallback");
            sdkInterface.switchResult();
        });
    }

    public void pay(PayInfo payInfo) {
        // A collected Activity makes get() return null, and that null is passed to WxSDK as is.
        WxSDK.getInstance().pay(mActivityWeakReference.get(), payInfo, (result, msg) -> {
            Log.e("sy-sdk-hotfix", "PluginLauncher pay result:" + result + " msg:" + msg);
            sdkInterface.payResult(result, msg);
        });
    }

    public void showSplashView() {
        WxSDK.getInstance().showSplashView(mActivityWeakReference.get(), () -> {
            Log.e("sy-sdk-hotfix", "PluginLauncher showSplashView");
            sdkInterface.showSplashView();
        });
    }

    public void isVip() {
        WxSDK.getInstance().isVIP(isVip -> {
            Log.e("sy-sdk-hotfix", "PluginLauncher isVip isVip:" + isVip);
            sdkInterface.isVip(isVip);
        });
    }

    public void getDeviceId() {
        WxSDK.getInstance().getOAID(oaid -> {
            Log.e("sy-sdk-hotfix", "PluginLauncher getDeviceId oid:" + oaid);
            sdkInterface.getDeviceId(oaid);
        });
    }

    /**
     * isDefault picks the simple form, which reports only completion, or the reload-aware
     * listener, which reports reload requests, failures and finish separately.
     */
    public void showStimulateAd(RequestParams requestParams, boolean isDefault) {
        if (isDefault) {
            WxSDK.getInstance().showStimulateAd(mActivityWeakReference.get(), requestParams, () -> {
                Log.e("sy-sdk-hotfix", "PluginLauncher showStimulateAd");
                sdkInterface.innerAdFinish();
            });
        } else {
            WxSDK.getInstance().showStimulateAd(mActivityWeakReference.get(), requestParams, new OnInnerAdPlayOnReloadListener() {

                @Override
                public void reload(PreloadCallback preloadCallback) {
                    Log.e("sy-sdk-hotfix", "PluginLauncher showStimulateAd reload");
                    // The host receives WxSDK's PreloadCallback, which hands it the means to
                    // supply a reloaded ad.
                    sdkInterface.innerAdReload(preloadCallback);
                }

                @Override
                public void onFailure(OnInnerAdPlayOnReloadListener.Error error) {
                    Log.e("sy-sdk-hotfix", "PluginLauncher showStimulateAd error " + error);
                    sdkInterface.innerAdReloadFail(error);
                }

                @Override
                public void playFinish() {
                    Log.e("sy-sdk-hotfix", "PluginLauncher showStimulateAd playFinish");
                    sdkInterface.innerAdReloadFinish();
                }
            });
        }
    }

    public void getSdkInfo() {
        WxSDK.getInstance().getSDkInfo((isSuccess, sdkInfo, errMsg) -> {
            Log.e("sy-sdk-hotfix", "PluginLauncher getSdkInfo isSuccess:" + isSuccess + " sdkInfo:" + sdkInfo + " errMsg:" + errMsg);
            sdkInterface.getSdkInfo(isSuccess, sdkInfo, errMsg);
        });
    }

    public void cancelAccount(RoleMessage roleMessage) {
        WxSDK.getInstance().cancellationAccount(roleMessage, (code, msg) -> {
            Log.e("sy-sdk-hotfix", "PluginLauncher cancelAccount code:" + code + " msg:" + msg);
            sdkInterface.cancelAccount(code, msg);
        });
    }

    /**
     * Success relays the data with code 1 and the message "success"; failure relays null data with
     * the parsed code.
     */
    public void setGameMenuShowCallback(String appKey) {
        WxSDK.getInstance().setGameMenuShowCallback(appKey, new SyCallbackStatusListener<HashMap<String, Object>>() {
            @Override
            public void success(HashMap<String, Object> data) {
                sdkInterface.getGameMenShowResult(data, 1, "success");
            }

            @Override
            public void fail(String code, String msg) {
                // Empty or null code maps to -1; otherwise the string is parsed, e.g. "1002"
                // becomes 1002.
                sdkInterface.getGameMenShowResult(null, (TextUtils.isEmpty(code) ? -1 : Integer.parseInt(code)), msg);
            }
        });
    }

    /**
     * Success reports code 1 with WxSDK's message; failure converts the string code the same way
     * as the menu callback.
     */
    public void submitFeedback(SyFeedBackBean bean) {
        WxSDK.getInstance().submitFeedback(
                bean,
                new SyCallbackStatusListener<String>() {
                    @Override
                    public void success(String msg) {
                        sdkInterface.getFeedbackResult(1, msg);
                    }

                    @Override
                    public void fail(String code, String msg) {
                        // E.g. code "" gives -1, code "500" gives 500.
                        sdkInterface.getFeedbackResult((TextUtils.isEmpty(code) ? -1 : Integer.parseInt(code)), msg);
                    }
                }
        );
    }

    /**
     * Mirrors setGameMenuShowCallback, relaying to the icon result instead.
     */
    public void setGameIconShowCallback(String appKey) {
        WxSDK.getInstance().setGameIconShowCallback(appKey, new SyCallbackStatusListener<HashMap<String, Object>>() {
            @Override
            public void success(HashMap<String, Object> data) {
                sdkInterface.getGameIconShowResult(data, 1, "success");
            }

            @Override
            public void fail(String code, String msg) {
                // Same code conversion: empty or null gives -1, digits are parsed.
                sdkInterface.getGameIconShowResult(null, (TextUtils.isEmpty(code) ? -1 : Integer.parseInt(code)), msg);
            }
        });
    }

    /**
     * A null bean is answered at once with -1 and never reaches WxSDK; otherwise the bean's type,
     * event name and extra are passed separately.
     */
    public void dataReport(DataReportEventBean bean) {
        if (bean == null) {
            sdkInterface.getDataReportResult(-1, "dataReport params is null");
            return;
        }
        WxSDK.getInstance().dataReport(bean.getType(), bean.getEventName(), bean.getExtra(),
                new SyCallbackStatusListener<String>() {
                    @Override
                    public void success(String msg) {
                        sdkInterface.getDataReportResult(1, msg);
                    }

                    @Override
                    public void fail(String code, String msg) {
                        // Success is code 1; failure uses the parsed code, or -1 when the code is
                        // empty.
                        sdkInterface.getDataReportResult((TextUtils.isEmpty(code) ? -1 : Integer.parseInt(code)), msg);
                    }
                });
    }

    /**
     * A null bean is answered at once with -1; otherwise the type and map go to WxSDK and the
     * result is relayed with code 1 on success.
     */
    public void openLink(OpenLinkEventBean bean) {
        if (bean == null) {
            sdkInterface.getOpenLinkResult(-1, "openLink params is null");
            return;
        }
        WxSDK.getInstance().openLink(bean.getType(), bean.getHashMap(), new SyCallbackStatusListener<String>() {
            @Override
            public void success(String msg) {
                sdkInterface.getOpenLinkResult(1, msg);
            }

            @Override
            public void fail(String code, String msg) {
                // Same conversion: "" gives -1, "404" gives 404.
                sdkInterface.getOpenLinkResult((TextUtils.isEmpty(code) ? -1 : Integer.parseInt(code)), msg);
            }
        });
    }


    /**
     * Static so the host can forward results without the singleton; a null reference returns
     * silently, a collected Activity is passed on as null, and any exception is logged and
     * swallowed.
     */
    public static void onActivityResult(WeakReference<Activity> activityWeakReference, int requestCode, int resultCode, Intent data) {
        try {
            Log.e("sy-sdk-hotfix", "PluginLauncher onActivityResult activityWeakReference:" + activityWeakReference);
            if (activityWeakReference == null) {
                return;
            }
            WxSDK.getInstance().onActivityResult(activityWeakReference.get(), requestCode, resultCode, data);
        } catch (Exception e) {
            Log.e("sy-sdk-hotfix", "PluginLauncher onActivityResult Failed " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Forwards permission results the same way as onActivityResult: null reference returns,
     * exceptions are logged and not rethrown.
     */
    public static void onRequestPermissionsResult(WeakReference<Activity> activityWeakReference, int requestCode, String[] permissions, int[] grantResults) {
        try {
            Log.e("sy-sdk-hotfix", "PluginLauncher onRequestPermissionsResult activityWeakReference:" + activityWeakReference);
            if (activityWeakReference == null) {
                return;
            }
            WxSDK.getInstance().onRequestPermissionsResult(activityWeakReference.get(), requestCode, permissions, grantResults);
        } catch (Exception e) {
            Log.e("sy-sdk-hotfix", "PluginLauncher onRequestPermissionsResult Failed " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same forwarding pattern for configuration changes.
     */
    public static void onConfigurationChanged(WeakReference<Activity> activityWeakReference, Configuration newConfig) {
        try {
            Log.e("sy-sdk-hotfix", "PluginLauncher onConfigurationChanged activityWeakReference:" + activityWeakReference);
            if (activityWeakReference == null) {
                return;
            }
            WxSDK.getInstance().onConfigurationChanged(activityWeakReference.get(), newConfig);
        } catch (Exception e) {
            Log.e("sy-sdk-hotfix", "PluginLauncher onConfigurationChanged Failed " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same forwarding pattern for a new intent delivered to the Activity.
     */
    public static void onNewIntent(WeakReference<Activity> activityWeakReference, Intent data) {
        try {
            Log.e("sy-sdk-hotfix", "PluginLauncher onNewIntent activityWeakReference:" + activityWeakReference);
            if (activityWeakReference == null) {
                return;
            }
            WxSDK.getInstance().onNewIntent(activityWeakReference.get(), data);
        } catch (Exception e) {
            Log.e("sy-sdk-hotfix", "PluginLauncher onNewIntent Failed " + e.getMessage());
            e.printStackTrace();
        }
    }
}
