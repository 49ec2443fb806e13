/*
 * Bridges the core SDK to an optional app-market channel plugin found by class name at runtime.
 * singleInstance loads the plugin once through its static getInstance() and hands out a logging
 * proxy. When the class is absent it falls back to an empty generated proxy, so callers never
 * branch on presence. isLive repeats the lookup to report whether the plugin exists. init,
 * thirdLogin and the Config helper all go through singleInstance, and Config turns the server's
 * SDK status into a cached third-party flag.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.auto.service.Auto;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.InitRegister;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.http.entity.SyThirdLoginReq;
import com.torritor.sy.sdk.core.http.entity.ThirdLoginMessage;
import com.torritor.sy.sdk.core.listener.SyUtil;
import com.torritor.sy.sdk.core.plugin.am.AmLoginInfo;
import com.torritor.sy.sdk.core.plugin.am.AppMarketType;
import com.torritor.sy.sdk.core.utils.Safe;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.login.SyWebThirdLoginMsg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.spec.IvParameterSpec;

import retrofit2.Call;
import retrofit2.Callback;

public class AppMarket {

    public static final String SP_CACHE_IS_THIRD_SDK_STATUS = "third_sdk_status";

    /**
     * Fallback returned whenever the plugin class cannot be loaded; it is never cached, so each
     * call retries the reflective lookup.
     */
    private static final AppMarketFactory EMPTY_FACTORY = Auto.proxy(AppMarketFactory.class);

    /**
     * Raw plugin object; it stays null when the plugin is absent, because only the success path
     * assigns it.
     */
    private static AppMarketFactory appMarketInstance;
    private static AppMarketFactory appMarketLogProxy;
    public static final String TAG = "sy-app-market";
    /**
     * Makes the found or not-found log line appear at most once per process, whichever outcome
     * comes first.
     */
    private static volatile boolean showLog = true;

    public static AppMarketFactory singleInstance() {
        if (appMarketLogProxy != null) return appMarketLogProxy;
        synchronized (AppMarketFactory.class) {
            if (appMarketLogProxy != null) return appMarketLogProxy;
            try {
                Class<?> clazz = Class.forName("com.torritor.sy.am.AppMarketExpend");
                Method getInstance = clazz.getMethod("getInstance");
                appMarketInstance = (AppMarketFactory) getInstance.invoke(null);
                if (showLog) {
                    Log.v(TAG, "getSDKInterface: 找到注册类：" + appMarketInstance.getClass().getSimpleName());
                    showLog = false;
                }
                // Wraps the plugin in Utils.logProxy tagged with TAG and caches that proxy, which
                // is what callers of singleInstance receive.
                return appMarketLogProxy = Utils.logProxy(AppMarketFactory.class, appMarketInstance, TAG);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                if (showLog) {
                    Log.e(TAG, "getSDKInterface:没有找到注册的AppMarket类，使用默认");
                    showLog = false;
                }
                return EMPTY_FACTORY;
            }
        }
    }

    /**
     * 获取未经日志代理的渠道实例
     */
    public static AppMarketFactory getAppMarketInstance() {
        // Triggers loading if needed, but returns null when the plugin is missing because the
        // fallback path leaves appMarketInstance unset.
        if (null == appMarketInstance) {
            singleInstance();
        }
        return appMarketInstance;
    }


    public static void invokeRegisterWebView(SyWebView webView) {
        // Registers the raw instance, not the logging proxy, so this relies on singleInstance
        // having already loaded the plugin.
        webView.register(appMarketInstance);
    }

    /**
     * 渠道SDK是否有效
     */
    public static boolean isLive() {
        // Performs the full reflective lookup and the getInstance call on every invocation,
        // without reading or setting the cached fields.
        try {
            Class<?> clazz = Class.forName("com.torritor.sy.am.AppMarketExpend");
            Method getInstance = clazz.getMethod("getInstance");
            getInstance.invoke(null);
            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }

    /**
     *
     * 渠道登录信息 换取三方账号(游戏内无UI)
     *
     * @param info {@link AmLoginInfo}
     * @param loginCallback {@link SyThirdLoginCallback}
     */
    @Deprecated
    public static void thirdLogin(Context context, AmLoginInfo info, SyThirdLoginCallback loginCallback) {
        SyUtil syUtil = SyGlobalUtils.syUtil();
        BaseMessageFactory base = syUtil.base();
        // 传入后台的数据 start
        int sdkStatus = base.getSdkStatus();
        String uniqueId = info.getThirdLoginUniqueId();
        long time = System.currentTimeMillis();
        String appKey = base.appKey();
        String appSecret = base.appSecret();
        // Signature: with src = uniqueId + sdkStatus + time + appKey, sign = md5(src + md5(src +
        // appSecret) + appSecret); e.g. uniqueId "u1", status 3, time 1000 and appKey "k" give src
        // "u131000k".
        String signSrc1 = uniqueId + sdkStatus + time + appKey;
        String src1 = signSrc1;
        String md5Src1 = Utils.md5(signSrc1 + appSecret);
        md5Src1 = src1 + md5Src1;
        md5Src1 = md5Src1 + appSecret;
        String sign = Utils.md5(md5Src1);
        String thirdAppId = singleInstance().thirdAppId(context);
        String channelId = Utils.notNull(base.channelId(), "null");
        // 传入后台的数据 end
        Map<String, String> extraDataMap = SyGlobalUtils.syUtil().getExtraDataMap();
        Call<SyResp<ThirdLoginMessage>> thirdLoginMessageCall = syUtil.sy().thirdLogin(new SyThirdLoginReq()
                .setUniqueId(uniqueId)
                .setSdkId(sdkStatus)
                .setTime(time)
                .setAppKey(appKey)
                .setSign(sign)
                .setChannel(channelId)
                .setThirdAppId(thirdAppId)
                .setExtraData(syUtil.toJson(extraDataMap))
        );
        Callback<SyResp<ThirdLoginMessage>> callback = new EntityCallback<SyResp<ThirdLoginMessage>>() {
            @Override
            public void onResponse(SyResp<ThirdLoginMessage> body) throws Exception {
                ThirdLoginMessage content = body.getContent();
                String thirdUserName = content.getAccountId();
                String encryption = content.getPassword();
                String decryptKey = syUtil.base().appSecret();

                // 未使用的 IV
                IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});

                // 密钥钥匙取前八位，注意只能是8位
                String encryptFrontKey = decryptKey.substring(0, 8);

                // 解密 start

                byte[] bytes = Utils.Base64.decode(encryption);

                // DES-decrypts the Base64 password using the first eight characters of appSecret
                // as the key; appSecret must have at least eight characters or the substring call
                // above throws.
                byte[] desByte =
                        Safe.des().decrypt(bytes, encryptFrontKey.getBytes(StandardCharsets.UTF_8));

                // 解密 end

                String decryptPassword = new String(desByte, StandardCharsets.UTF_8);

                // The password passed on is md5(plain + md5(plain)), while the decrypted plaintext
                // itself travels separately through setOrigncv.
                decryptPassword = decryptPassword + Utils.md5(decryptPassword);
                decryptPassword = Utils.md5(decryptPassword);
                SyWebThirdLoginMsg msg = new SyWebThirdLoginMsg()
                        .setUserName(thirdUserName)
                        .setPassword(decryptPassword)
                        .setOrigncv(new String(desByte, StandardCharsets.UTF_8));
                loginCallback.loginSuccess(msg);
            }

            @Override
            public void onFailure(Call<SyResp<ThirdLoginMessage>> call, Throwable t) {
                // Lets EntityCallback run its own failure handling before the caller is told.
                super.onFailure(call, t);
                loginCallback.loginFailure(t);
            }
        };
        // Asynchronous: thirdLogin returns at once, and only loginCallback sees the outcome.
        thirdLoginMessageCall.enqueue(callback);
    }

    /**
     * 精简Config配置类
     */
    public static Config config() {
        return SyGlobalUtils.syUtil().config().getAppMarketConfig();
    }

    /**
     * 是否拦截读取手机系统参数，meta-data SY_AM_SYSTEM_PARAMS_GET 为 false 时拦截
     *
     * @return true 不采集 false 采集
     */
    public static boolean isReadSystemParamsIntercept() {
        String getParams = null;
        try {
            getParams = SyGlobalUtils.syUtil().getMetaData("SY_AM_SYSTEM_PARAMS_GET");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True only when the plugin exists and the meta-data value is exactly "false"; a failed
        // read leaves null, which means parameters are still read.
        return isLive() && "false".equals(getParams);
    }

    public static void init(Activity activity) {
        // The empty proxy never calls back, so without the plugin no init slot is registered.
        if (!isLive()) return;
        try {
            // The one-argument init runs first, and any exception it throws is swallowed so that
            // the callback-based init still happens.
            singleInstance().init(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers a pending init event that must be finished: the plugin's callback finishes it,
        // or the catch below does if the call throws, so startup is not left waiting.
        InitRegister.RegisterEventFinish finish = SyGlobalUtils.initEventRegister("硬核初始化");
        try {
            singleInstance().init(activity, ()-> finish.finish());
        } catch (Exception e) {
            e.printStackTrace();
            finish.finish();
        }
    }


    public static class Config {

        /**
         * Captured once, when the Config is constructed; suffixParams uses this reference rather
         * than a fresh lookup.
         */
        private final AppMarketFactory appMarketFactory = AppMarket.singleInstance();

        private final UtilFactory utilFactory;

        public Config(UtilFactory utilFactory) {
            this.utilFactory = utilFactory;
        }

        /**
         * 设定是否是直接调用三方SDK或者自家
         */
        public void setStatus(SdkConfig conf) {
            // Posted to the UI thread, so the flag is written after setStatus returns, and a read
            // made straight afterwards may still see the old value.
            SyHandler.getUi().post(() -> {
                Integer sdkStatus;
                // The day status replaces the normal one when the config flags it; a value of 0
                // stores true (third party) and any other value stores false.
                if (conf.getUseYSdkDayStatus()) {
                    sdkStatus = conf.getySdkDayStatus();
                } else {
                    sdkStatus = conf.getySdkStatus();
                }
                // 0为三方
                boolean status = 0 == sdkStatus;
                utilFactory.activity().putSp(SP_CACHE_IS_THIRD_SDK_STATUS, status);
            });
        }

        /**
         * 是否支持三方
         * 是:true, 否:false
         */
        public boolean isSupportThirdPlatform() {
            // Status 1 always means not supported; otherwise the flag stored by setStatus decides,
            // and it defaults to true if it was never written.
            if (1 == utilFactory.base().getSdkStatus()) {
                return false;
            }
            return utilFactory.activity().globalSP().getBoolean(SP_CACHE_IS_THIRD_SDK_STATUS, true);
        }

        /**
         * 返回当前是否是三方
         * 三方:true, 自家:false
         */
        public boolean isThirdPlatform() {
            // Unlike isSupportThirdPlatform, this ignores the cached flag: any status other than 1
            // counts as third party.
            return !(1 == utilFactory.base().getSdkStatus());
        }

        /**
         * 后缀参数
         */
        public String suffixParams() {
            // A null or empty plugin default falls back to the URL parameter of the AppMarketType
            // that matches the current SDK status.
            String urlParam = appMarketFactory.getDefaultUrlParam();
            if (TextUtils.isEmpty(urlParam)) {
                urlParam = AppMarketType.select(utilFactory.base().getSdkStatus()).getUrlParam();
            }
            return urlParam;
        }

        /**
         * 获取当前渠道平台
         */
        public AppMarketType getPlatform() {
            return AppMarketType.select(utilFactory.base().getSdkStatus());
        }
    }

}
