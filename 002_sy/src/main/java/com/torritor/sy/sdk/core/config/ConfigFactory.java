/*
 * Holds the SDK's runtime configuration and session state, filled from cached SharedPreferences
 * values and from a server config request. constructorInit must run before init, because init uses
 * syUrlConfig and appMarketConfig, which are created there. init reads the cached full-screen flag
 * and sends a signed config request. The callback for that request overwrites the login, layout,
 * event and risk-control settings. Only the first init call also starts a host-list query and the
 * prepare-config polling. The logged-in user, the auto-login choice and the full-screen flag are
 * kept in the global SharedPreferences so they survive restarts; the other fields live in memory
 * and are set by callers.
 */
package com.torritor.sy.sdk.core.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.exception.SyHttpIoException;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.ht.SyHTBean;
import com.torritor.sy.sdk.core.ht.SyHTProtectUtil;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.http.WebRequestFactoryImpl;
import com.torritor.sy.sdk.core.http.entity.ClientPrepareConfigResp;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.http.entity.SdkConfigReq;
import com.torritor.sy.sdk.core.http.host.SyApiManager;
import com.torritor.sy.sdk.core.http.host.SyRequestCallback;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.plugin.custom.oaid.CustomOaid;
import com.torritor.sy.sdk.core.plugin.othinLogin.OtherLogin;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.host.BusinessHostUtil;
import com.torritor.sy.sdk.core.utils.host.SyHostUtil;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.torritor.sy.sdk.core.web.common.entity.WebEventType;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

public class ConfigFactory implements UtilModule {
    public static final String TAG = "sy-config";
    /**
     * Base key for the cached full-screen flag; getFullScreenCacheKey appends "_" and the app key
     * so each app key keeps its own value.
     */
    private static final String SP_CACHE_FULL_SCREEN_KEY_PREFIX = "config_full_screen_v1";
    public static final String SP_CACHE_SELECT_AUTO_LOGIN_KEY = "config_select_auto_login";
    public static final String SP_CACHE_USER_INFO_KEY = "config_user_info";
    public static final String SP_CACHE_SCREEN_BANGS = "screen_bangs";
    /**
     * User id remembered after registration; getUserId falls back to it while the stored user info
     * has no id, and clearUserInfo resets it to null.
     */
    private Integer registerCacheUserId;

    /**
     * 微信包名
     */
    public static final String WECHAT_PKG_NAME = "com.tencent.mm";
    /**
     * 支付宝包名
     */
    public static final String ALIPAY_PKG_NAME = "com.eg.android.AlipayGphone";
    private final UtilFactory utilFactory;
    private final ConfigParams configParams;
    private SyUrlConfig syUrlConfig;
    private SySDKConfig sySDKConfig;
    private UserConfig userConfig;
    private AppMarket.Config appMarketConfig;
    /**
     * Filled by ClientPrepareConfigPolling, which receives this same map instance; no code here
     * reassigns the field, so the polling object and getWebPrepareConfig always see the same
     * entries.
     */
    private ConcurrentHashMap<WebEventType, ClientPrepareConfigResp.Feature> webPrepareConfig = new ConcurrentHashMap<>();
    private ClientPrepareConfigPolling configPolling;
    /**
     * Starts true and becomes false only when the config request answers 4001; it is written from
     * the response callback.
     */
    private volatile boolean signVerify = true;
    // 是否全面屏
    private volatile boolean isFullScreen = false;
    /**
     * Default 0.5 equals the fallback applied when a config response carries no shift ratio.
     */
    private Double shiftRatios = 0.5d;
    //登录悬浮窗位置
    private Integer floatPosition = -1;
    //判断是否自动登录
    private boolean isAutoLogin = false;

    private boolean isUseNewWechatType;

    private Integer isFromBoxAuthPage = 0;

    public String getActType() {
        return actType;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }

    private Integer isBoxAutoLogin = 0;
    private boolean isFromBoxExitPage = false;
    private boolean isChangeAccount = false;
    private String loginType = "默认玩心登录";
    private Long eventTime = 0L;
    private boolean isWechatLogin;
    private String weChatCode = "";


    private String actType = "";
    private String h5Link = "";

    /**
     * Replaced in init by the host map from ConfigParams; it is later handed to
     * BusinessHostUtil.saveBusinessHost together with the hosts returned by the host-list query.
     */
    private Map<ReqServer, String> defaultHostMap = new HashMap<>();
    /**
     * Flipped once by compareAndSet in init, so the host-list query and the polling start only on
     * the first init call, even when init runs again or on several threads.
     */
    private AtomicBoolean isQueryHostList = new AtomicBoolean(false);

    /**
     * Stays null until a config response carries a behavior event type; callers of
     * getIsGameBehaviorReport must treat null as not yet known.
     */
    private AtomicBoolean isGameBehaviorReport = null;

    public String getH5Link() {
        return h5Link;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public Double getShiftRatios() {
        return shiftRatios;
    }

    public void setShiftRatios(Double shiftRatios) {
        this.shiftRatios = shiftRatios;
    }

    public Integer getFloatPosition() {
        return floatPosition;
    }

    public void setFloatPosition(Integer floatPosition) {
        this.floatPosition = floatPosition;
    }

    private boolean isPrivateAgree = false;

    public boolean isPrivateAgree() {
        return isPrivateAgree;
    }

    public ConfigFactory setPrivateAgree(boolean isPrivateAgree) {
        this.isPrivateAgree = isPrivateAgree;
        return this;
    }

    //构造器
    public ConfigFactory(UtilFactory utilFactory, ConfigParams configParams) {
        this.utilFactory = utilFactory;
        this.configParams = configParams;
    }

    @Override
    public void constructorInit() {
        // This handler is handed only to UserConfig.
        SyHandler handler = utilFactory.async().newAsyncHandler("user_config_third");
        syUrlConfig = new SyUrlConfig(this, utilFactory, configParams);
        sySDKConfig = new SySDKConfig(this, utilFactory, configParams);
        appMarketConfig = new AppMarket.Config(utilFactory);
        userConfig = new UserConfig(utilFactory, this, handler);
    }

    /**
     * Requires constructorInit first. The config request is asynchronous, so right after this
     * returns isFullScreen reflects only the cached value, and floatPosition, shiftRatios and
     * isAutoLogin still hold their defaults.
     */
    public void init(final Application application, ConfigParams params) {
        syUrlConfig.initConfig(params);

        // Overwrites the field's initial empty map with the hosts supplied by the caller.
        defaultHostMap = params.getServerHost();
        String appKey = utilFactory.base().appKey();
        String fullScreenCacheKey = getFullScreenCacheKey(appKey);
        // Cached value from the last response for this app key; it is false on a first run with no
        // cache.
        isFullScreen = utilFactory.activity()
                .globalSP()
                .getBoolean(fullScreenCacheKey, false);

        SdkConfigReq req = new SdkConfigReq();
        // The app's signing-certificate list is sent so the server can check it; a rejection comes
        // back as ret 4001 below.
        req.setSignSha256(Utils.getSignListToStr(application));
        utilFactory.http().sy().checkThirdSDK(appKey, req).enqueue(new EntityCallback<SyResp<SdkConfig>>() {
            @Override
            public void onResponse(SyResp<SdkConfig> resp) throws Exception {
                // ret 1 means success and 4001 means a signature failure; any other value is
                // thrown as SyHttpIoException with the whole response in the message.
                int state = resp.getRet();
                switch (state) {
                    case 1:
                        success(resp);
                        break;
                    case 4001:
                        // Set before posting to the UI thread, so isSignVerify already returns
                        // false while the toast is showing.
                        signVerify = false;
                        // Shows the toast on the UI thread, then calls exitApp 3000 ms later; the
                        // exception thrown right after does not cancel these posted tasks.
                        SyHandler.getUi().post(()->{
                            Toast.makeText(application, "检查到包体已损坏，3秒后退出游戏", Toast.LENGTH_SHORT).show();
                            SyHandler.getUi().postDelayed(() -> SyGlobalUtils.syUtil().exitApp(application),3000);
                        });
                        throw new SyHttpIoException("签名异常、包体被修改");
                    default:
                        throw new SyHttpIoException("请求异常：" + resp);
                }
            }

            // When the other-login plugin is live, setLoginConfig runs only inside its init
            // callback, whether or not init succeeded; otherwise setLoginConfig runs at once.
            void success(SyResp<SdkConfig> resp) {
                Log.d(TAG, "success: otherLogin init");
                if (OtherLogin.otherLoginIsLive()) {
                    OtherLogin.singleInstance().init(application, (isInit) -> {

                        if (isInit) {
                            String otherType = OtherLogin.singleInstance().otherLoginType();
                            SdkConfig content = resp.getContent();

                            // Example: plugin type "wechat_login" and server loginType 1 gives
                            // loginType 5; a server loginType of 2 or 3 is kept unchanged.
                            if (
                                    "wechat_login".equals(otherType) && content != null
                                            &&
                                            !(content.getLoginType() == 2 || content.getLoginType() == 3)
                            ) {
                                content.setLoginType(5);
                            }
                            resp.setContent(content);
                        }

                        setLoginConfig(resp);
                    });
                } else setLoginConfig(resp);
            }

            // Applies the response content to this object, the shared preferences and the other
            // SDK modules, in order.
            private void setLoginConfig(SyResp<SdkConfig> resp) {

                SdkConfig content = resp.getContent();

                // The contract game id is cached before the OS check, so it is stored even when
                // the content targets another OS.
                if (content != null) {
                    WebRequestFactoryImpl.cacheContractGameId(utilFactory, content.getTagsId());
                }

                Log.i(TAG, "checkThirdSDK: " + utilFactory.gson().toJson(resp));
                // Stops here when there is no content or the OS is not "android"
                // (case-insensitive); none of the settings below are touched then.
                if (content == null || !"android".equalsIgnoreCase(content.getOs())) {
                    return;
                }
                // This check is case-sensitive, so an OS of "Android" passes the check above but
                // skips setting the app market status, while every later step still runs.
                if ("android".equals(content.getOs())) {
                    appMarketConfig.setStatus(content);
                }
                SyGlobalUtils.event().boxConfigInit(content);
                // The server value replaces the cached one: 1 gives true, any other value gives
                // false.
                ConfigFactory.this.isFullScreen = content.getFullScreen() == 1;
                SharedPreferences sp = utilFactory.activity().globalSP();
                // The flag is written only when the key is missing or its stored value differs,
                // which avoids a write on every launch.
                if (!sp.contains(fullScreenCacheKey)
                        || sp.getBoolean(fullScreenCacheKey, false) != ConfigFactory.this.isFullScreen
                ) {
                    utilFactory.activity()
                            .putSp(fullScreenCacheKey, ConfigFactory.this.isFullScreen);
                }
                // A null floatPosition becomes 1 and a null shiftRatios becomes 0.5.
                floatPosition = content.getFloatPosition() == null ? 1 : content.getFloatPosition();
                shiftRatios = content.getShiftRatios() == null ? 0.5 : content.getShiftRatios();

                isAutoLogin = content.getAutoLogin() == 1;

                Integer screenBangs = content.getScreenBangs();
                // Stores 1 only when the server sends exactly 1; null or any other value stores 0.
                utilFactory.activity()
                        .putSp(
                                //是否开启挖孔屏幕适配（1：开启、0：不开启）
                                SP_CACHE_SCREEN_BANGS,
                                screenBangs == null || screenBangs != 1 ? 0 : 1
                        );



                SyGlobalUtils.event().setLoginType(content);
                // A null behavior type leaves the field as it was, which is null if no earlier
                // response set it.
                if (content.getBehaviorEventType() != null) {
                    isGameBehaviorReport = new AtomicBoolean(content.getBehaviorEventType() == 1);
                }

                //穿山甲 ID 渠道信息初始化
                CustomOaid.singleInstance().setTTParams(
                        content.getTtID(),
                        content.getTtChannelID(), content.getKsOaidEnable()
                );

                // Copies only the non-null, non-empty risk-control values, so the bean keeps its
                // own defaults for the rest. Any exception is logged and does not undo the
                // settings already applied above.
                try {
                    SyHTBean syHTBean = new SyHTBean();
                    if (content.getRiskControlSwitch() != null) {
                        syHTBean.setRiskControlSwitch(content.getRiskControlSwitch());
                    }
                    if (content.getRiskControlAntiCheatSwitch() != null) {
                        syHTBean.setRiskControlAntiCheatSwitch(content.getRiskControlAntiCheatSwitch());
                    }
                    if (content.getYiDunAntiCheatTime() != null) {
                        syHTBean.setYiDunAntiCheatTime(content.getYiDunAntiCheatTime());
                    }
                    if (!TextUtils.isEmpty(content.getYiDunProductId())) {
                        syHTBean.setYiDunProductId(content.getYiDunProductId());
                    }
                    if (!TextUtils.isEmpty(content.getYiDunAntiCheatProductId())) {
                        syHTBean.setYiDunAntiCheatProductId(content.getYiDunAntiCheatProductId());
                    }
                    // The business-id object is always attached, empty when the response has no
                    // business-id map.
                    SyHTBean.YdBusinessIdDTO ydBusinessIdDTO = new SyHTBean.YdBusinessIdDTO();
                    if (content.getYiDunBusinessIdMap() != null) {
                        if (!TextUtils.isEmpty(content.getYiDunBusinessIdMap().getBusinessIdRegister())) {
                            ydBusinessIdDTO.setBusinessIdRegister(content.getYiDunBusinessIdMap().getBusinessIdRegister());
                        }
                        if (!TextUtils.isEmpty(content.getYiDunBusinessIdMap().getBusinessIdAntiCheating())) {
                            ydBusinessIdDTO.setBusinessIdAntiCheating(content.getYiDunBusinessIdMap().getBusinessIdAntiCheating());
                        }
                    }
                    syHTBean.setYiDunBusinessIdMap(ydBusinessIdDTO);
                    SyHTProtectUtil.setSyConfig(syHTBean);
                } catch (Exception e) {
                    Log.d(TAG, "setLoginConfig: SyHTProtectUtil = "+e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        // The polling object created here replaces one made earlier by
        // refreshClientPrepareConfigOnce, and uses the same shared map.
        if (isQueryHostList.compareAndSet(false, true)) {
            //拉取最新业务端域名  服务端域名
            queryHostList(application, params);
            configPolling = new ClientPrepareConfigPolling(utilFactory, webPrepareConfig);
            configPolling.startPolling();

        }

    }

    /**
     * Resolves the host-list server URLs, sends a signed request through SyApiManager, and on
     * success registers the new SDK host and saves the business hosts.
     */
    private void queryHostList(final Context context, ConfigParams params) {
        // The host-list servers cached with the business hosts win over the built-in ones.
        String urls = BusinessHostUtil.getBusinessHost(utilFactory).get(ReqServer.SY_HOST_URLS.name().toLowerCase());
        // Falls back to the host-list URL given in ConfigParams when nothing is cached.
        if (TextUtils.isEmpty(urls)) urls = params.getServerHost().get(ReqServer.SY_HOST_URLS);
        SyApiManager apiManager;
        final String appKey = utilFactory.base().appKey();
        // MD5加密
        String verify_sign = Utils.md5("appkey=" + appKey + "&type=AndroidYW_VERIFY_SIGN");
        // The MD5 signature built above from the app key and a fixed type string is sent along
        // with the app key in compensateRequest.
        apiManager = SyApiManager.getInstance(context, utilFactory, urls, new SyRequestCallback<SyResp>() {
            @Override
            public void onResponse(SyResp response) {
                try {
                    // The content is read as a string map; any exception while reading it is
                    // caught and logged below, and nothing is saved.
                    Map<String, String> map = (Map<String, String>) response.getContent();
                    if (map == null || map.isEmpty()) {
                        Log.e(TAG, "queryHostList Empty");
                        return;
                    }
                    // Map keys are lowercase enum names, so SY_SERVER is looked up as "sy_server".
                    String sdkUrl = map.get(ReqServer.SY_SERVER.name().toLowerCase());
                    SyHostUtil.addNewHost(context, sdkUrl);
                    //保存业务端域名
                    BusinessHostUtil.saveBusinessHost(map, defaultHostMap, utilFactory);
                } catch (Exception e) {
                    Log.e(TAG, "queryHostList Error: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<SyResp> call, Throwable t) {
                Log.e(TAG, "queryHostList onFailure: " + t.getMessage());
                t.printStackTrace();
            }
        });
        // The request is sent only here, after the callback is registered.
        apiManager.compensateRequest(appKey, verify_sign);
    }

    public boolean isSignVerify() {
        return signVerify;
    }

    public SyUrlConfig webUrl() {
        return syUrlConfig;
    }

    public SySDKConfig sdkConfig() {
        return sySDKConfig;
    }


    public AppMarket.Config getAppMarketConfig() {
        return appMarketConfig;
    }

    /**
     * Persisted in the global SharedPreferences; false when never set.
     */
    public boolean isSelectAutoLogin() {

        return utilFactory.activity()
                .globalSP()
                .getBoolean(SP_CACHE_SELECT_AUTO_LOGIN_KEY, false);
    }

    public void setSelectAutoLogin(boolean selectAutoLogin) {
        utilFactory.activity()
                .putSp(SP_CACHE_SELECT_AUTO_LOGIN_KEY, selectAutoLogin);
    }

    /**
     * Stored as Gson JSON; getUserInfo, isLogin and getUserId all read this value back.
     */
    public void saveUserInfo(SyUserInfo userInfo) {

        utilFactory.activity()
                .putSp(SP_CACHE_USER_INFO_KEY, utilFactory.gson().toJson(userInfo));

    }

    /**
     * Returns null both when nothing is stored and when the stored JSON fails to parse.
     */
    public SyUserInfo getUserInfo() {

        String json = utilFactory.activity()
                .globalSP()
                .getString(SP_CACHE_USER_INFO_KEY, null);
        if (json == null) {
            return null;
        }
        try {
            return utilFactory.gson()
                    .from(json, SyUserInfo.class);
        } catch (JsonSyntaxException ignored) {
        }
        return null;
    }

    public UserConfig getUserConfig() {
        return userConfig;
    }

    /**
     * When the map is empty, asks the polling object to load its cached copy into the same map,
     * then returns the map. Before init or a refresh there is no polling object, so an empty map
     * is returned.
     */
    public ConcurrentHashMap<WebEventType, ClientPrepareConfigResp.Feature> getWebPrepareConfig() {
        if (!webPrepareConfig.isEmpty()) {
            return webPrepareConfig;
        }
        if (configPolling != null) {
            configPolling.loadFromCacheIfEmpty();
        }
        return webPrepareConfig;
    }

    /**
     * 立刻拉取一次 client-prepare-config。
     *
     * @param onDone 结果回调
     */
    public void refreshClientPrepareConfigOnce(ClientPrepareConfigPolling.RefreshCallback onDone) {
        // Creates the polling object lazily with the same shared map, so a refresh also works
        // before init has started polling.
        if (configPolling == null) {
            configPolling = new ClientPrepareConfigPolling(utilFactory, webPrepareConfig);
        }
        configPolling.refreshOnce(onDone);
    }

    /**
     * Logged in means stored user info exists and parses; a cached registration id alone does not
     * count.
     */
    public boolean isLogin() {
        return getUserInfo() != null;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }


    /**
     * Example: app key "abc" gives "config_full_screen_v1_abc"; a null or empty key gives the bare
     * prefix.
     */
    private static String getFullScreenCacheKey(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return SP_CACHE_FULL_SCREEN_KEY_PREFIX;
        }
        return SP_CACHE_FULL_SCREEN_KEY_PREFIX + "_" + appKey;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public boolean isUseNewWechatType() {
        return isUseNewWechatType;
    }

    public void setIsUseNewWechatType(boolean isUseNewWechatType) {
        this.isUseNewWechatType = isUseNewWechatType;
    }



    public Integer getIsFromBoxAuthPage() {
        return isFromBoxAuthPage;
    }

    public void setIsFromBoxAuthPage(Integer isFromBoxAuthPage) {
        this.isFromBoxAuthPage = isFromBoxAuthPage;
    }

    public Integer getIsBoxAutoLogin() {
        return isBoxAutoLogin;
    }

    public void setIsBoxAutoLogin(Integer isBoxAutoLogin) {
        this.isBoxAutoLogin = isBoxAutoLogin;
    }

    public boolean getIsFromBoxExitPage() {
        return isFromBoxExitPage;
    }

    public void setIsFromBoxExitPage(boolean isFromBoxExitPage) {
        this.isFromBoxExitPage = isFromBoxExitPage;
    }

    public boolean isChangeAccount() {
        return isChangeAccount;
    }

    public void setChangeAccount(boolean changeAccount) {
        isChangeAccount = changeAccount;
    }


    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    public boolean isWechatLogin() {
        return isWechatLogin;
    }

    public void setWechatLogin(boolean wechatLogin) {
        isWechatLogin = wechatLogin;
    }

    public String getWeChatCode() {
        return weChatCode;
    }

    public void setWeChatCode(String weChatCode) {
        this.weChatCode = weChatCode;
    }

    /**
     * Returns null until a config response has set a behavior event type.
     */
    public AtomicBoolean getIsGameBehaviorReport() {
        return isGameBehaviorReport;
    }

    /**
     * apply writes the removal asynchronously; registerCacheUserId is also cleared, so getUserId
     * returns null afterwards.
     */
    public void clearUserInfo() {

        utilFactory.activity()
                .globalSP()
                .edit()
                .remove(SP_CACHE_USER_INFO_KEY)
                .apply();
        registerCacheUserId = null;
    }

    /**
     * Example: stored user with id 7 gives 7; with no stored user, or a null id, and a cached
     * registration id of 9, it gives 9; with neither, it gives null.
     */
    public Integer getUserId() {
        SyUserInfo userInfo = getUserInfo();
        Integer userId = userInfo != null ? userInfo.getUserId() : null;
        if (userId == null && registerCacheUserId != null) {
            return registerCacheUserId;
        }
        return userId;
    }

    /**
     * Used by getUserId only when the stored user info has no id.
     */
    public void setRegisterCacheUserId(Integer userId) {
        registerCacheUserId = userId;
    }



}
