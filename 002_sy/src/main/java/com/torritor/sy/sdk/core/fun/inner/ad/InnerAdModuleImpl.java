/*
 * Drives rewarded ads through the built-in ad plugin: the server first approves each play or
 * preload and returns an order number, and only then is the ad handed to the plugin.
 * showStimulateAd and preloadStimulateAd check login, fill the user id and call loadInnerAd.
 * loadInnerAd validates the parameters, sends the pangolinBegin request and passes the server's
 * orderSn on through a LoadAdBeforeCheckCallback. A single cached orderSn, set after a preload and
 * cleared by the plugin's load-result listener, lets the next showStimulateAd play without another
 * server request.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.StimulateAdApi;
import com.torritor.sy.sdk.core.http.EntityCallback;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.http.SyResp;
import com.torritor.sy.sdk.core.listener.ApplicationInit;
import com.torritor.sy.sdk.core.plugin.ad.StimulateAd;
import com.torritor.sy.sdk.core.plugin.ad.StimulateAdPlugin;
import com.torritor.sy.sdk.core.plugin.inner.ad.InnerAD;
import com.torritor.sy.sdk.core.plugin.inner.ad.InnerAdPlugin;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayFinishListener;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayMoreListener;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayOnReloadListener;
import com.plugin.sy.base.core.model.RequestParams;

import retrofit2.Call;

/**
 * 广告模块
 */
public class InnerAdModuleImpl implements StimulateAdApi, ApplicationInit, InnerAdEvent {
    public static final String TAG = "sy-inner-ad";

    private final UtilFactory utilFactory;

    /**
     * 激励广告 SDK
     */
    private final StimulateAdPlugin adPlugin = StimulateAd.singleInstance();
    /**
     * 内置 穿山甲 广告相关插件
     */
    private final InnerAdPlugin innerAdPlugin = InnerAD.singleInstance();

    /**
     * Order number of the one preloaded ad not yet consumed; null or empty means no cache. It is
     * written in the request callback path and by the plugin's load-result listener, and read by
     * show and preload callers.
     */
    private volatile String orderSn = null;

    public InnerAdModuleImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
        // Hooks the plugin's load-result reports to removeCacheOrder, which is the only place the
        // cached order is cleared.
        this.innerAdPlugin.registerAdLoadResultListener(this::removeCacheOrder);
    }

    /**
     * 初始化-单例Application
     */
    @Override
    public void init(Application application) {
        innerAdPlugin.init(application);
    }

    /***
     * 初始化 - Activity
     */
    @SyLifecycle(SyLifeType.initActivity)
    public void init(Activity activity) {
        Log.w(TAG, "头条广告init start");
        innerAdPlugin.init(activity);
    }

    @Override
    public void showStimulateAd(Activity activity, RequestParams params, OnInnerAdPlayFinishListener listener) {
        // Not logged in reports NOT_LOGIN with code -1, while no network later reports NOT_NETWORK
        // with -2. A listener implementing both failure interfaces gets both calls, and one
        // implementing neither gets none.
        if (utilFactory.config().isLogin()) {
            //填充数据
            params.setUserId(String.valueOf(utilFactory.config().getUserId()));
            utilFactory.system().checkNetWork(hasNet -> {
                // 如果没有网络，直接回调
                if (!hasNet) {
                    Log.d(TAG, "showStimulateAd: 没有网络");
                    if (listener instanceof OnInnerAdPlayOnReloadListener) {
                        ((OnInnerAdPlayOnReloadListener) listener).onFailure(OnInnerAdPlayOnReloadListener.Error.NOT_NETWORK);
                    }
                    if (listener instanceof OnInnerAdPlayMoreListener) {
                        ((OnInnerAdPlayMoreListener) listener).onFailure(
                                OnInnerAdPlayMoreListener.Error.NOT_NETWORK,
                                -2,
                                "网络异常"
                        );
                    }
                    return;
                }

                //直接播
                if (isCache()) {
                    showStimulateAdForSDK(
                            activity,
                            params,
                            orderSn,
                            listener
                    );
                } else {
                    // Without a cache the server must approve first. cpTradeSn is filled only when
                    // the caller left it empty, and the orderSn later passed to
                    // showStimulateAdForSDK is the one the server returns.
                    if (TextUtils.isEmpty(params.getCpTradeSn())) {
                        params.setCpTradeSn(orderSn);
                    }
                    //需要补充游戏信息
                    loadInnerAd(activity, params,
                            (act, listenerParams, orderSn) -> {
                                //回调广告
                                showStimulateAdForSDK(
                                        act,
                                        listenerParams,
                                        orderSn,
                                        listener
                                );
                            }
                    );
                }
            });

        } else {
            if (listener instanceof OnInnerAdPlayOnReloadListener) {
                ((OnInnerAdPlayOnReloadListener) listener).onFailure(OnInnerAdPlayOnReloadListener.Error.NOT_LOGIN);
            }
            if (listener instanceof OnInnerAdPlayMoreListener) {
                ((OnInnerAdPlayMoreListener) listener).onFailure(OnInnerAdPlayMoreListener.Error.NOT_LOGIN,
                        -1,
                        "用户未登录"
                );
            }
            Log.d(TAG, "showStimulateAd: 还未登录");
        }
    }

    /**
     * Keeps at most one preloaded ad: with an order still cached it returns without requesting.
     * For example, a second preload made after the first approval was recorded, and before any
     * play, sends no server request.
     */
    @Override
    public void preloadStimulateAd(Activity activity, RequestParams params) {
        // 单缓存，不接受多个缓存
        if (isCache()) {
            Log.d(TAG, "preloadStimulateAd: 已有缓存还未消耗，" + orderSn);
            return;
        }

        // When the user is not logged in the call only logs, because there is no listener here to
        // notify.
        if (utilFactory.config().isLogin()) {
            //填充数据
            params.setUserId(String.valueOf(utilFactory.config().getUserId()));
            //请求广告拿到 orderSn
            loadInnerAd(activity, params, (act, listenerParams, orderSn) -> {
                Log.d(TAG, String.format("preloadStimulateAd: 去缓存 :%s  orderSn: %s",
                        listenerParams.getAdCodeId(),
                        orderSn
                ));
                // The order is recorded before the plugin preloads, so isCache is already true
                // while the preload runs.
                recordCacheOrder(orderSn);
                //缓存广告
                innerAdPlugin.preload(
                        act,
                        listenerParams,
                        orderSn
                );
            });

        } else {
            Log.d(TAG, "preloadStimulateAd: 还未登录");
        }
    }

    private boolean isInit() {

        return innerAdPlugin.isInit();
    }

    /**
     * Static check on InnerAD, independent of the innerAdPlugin instance held here.
     */
    private boolean isInstance() {
        return InnerAD.isInstance();
    }

    /***
     * 执行 广告显示
     */
    private void showStimulateAdForSDK(
            Activity activity,
            RequestParams listenerParams,
            String orderSn,
            OnInnerAdPlayFinishListener listener) {
        // Plays under the given orderSn and leaves all further listener calls to the plugin;
        // nothing here clears the cache.
        innerAdPlugin.loadRewardAdVideo(
                activity,
                listenerParams,
                orderSn,
                listener
        );

    }

    /**
     * 广告 SDK 类型
     */
    private Integer getSDKType() {
        return innerAdPlugin.sdkTypeId();
    }

    /***
     * 请求广告
     */
    public void loadInnerAd(Activity activity, RequestParams params, LoadAdBeforeCheckCallback checkCallback) {
        // Logging the params is wrapped so that a serialization error cannot stop the request.
        try {
            Log.w(TAG, "loadInnerAd: " + utilFactory.gson().toJson(params));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //验证插件存在
        if (!isInstance()) {
            // Every rejection below goes through showToast, which only logs a warning, and returns
            // without calling checkCallback, so the caller's listener hears nothing.
            showToast(activity, "未配置 内置广告 SDK插件");
            return;
        }
        //验证登录
        if (!utilFactory.config().isLogin()) {
            showToast(activity, "未登录");
            return;
        }

        //验证参数，广告 id
        if (TextUtils.isEmpty(params.getAdCodeId())) {
            showToast(activity, "必须配置广告Id");
            return;
        }

        //需要验证奖励参数不能为空
        if (TextUtils.isEmpty(params.getRewardName())
                || params.getRewardAmount() == null
                || params.getRewardAmount() < 0)
        {
            // A reward amount of zero passes; only null or negative amounts are rejected, along
            // with an empty reward name.
            showToast(activity, "必须配置奖励名称和数量");
            return;
        }

        //验证是否初始化
        if (!isInit()) {
            showToast(activity, "需要初始化后才可以调起");
            return;
        }

        String appKey = utilFactory.base().appKey();
        // An empty app key stops the request before any network call.
        if (TextUtils.isEmpty(appKey)) {
            showToast(activity, "请在清单文件中配置 SY_APP_KEY 后重试");
            return;
        }
        // Maps the caller's params onto the request: serverId becomes serverNum, adCodeId becomes
        // locationId, and type carries the plugin's SDK type id.
        SyInnerAdReq adReq = new SyInnerAdReq()
                .setAppKey(appKey)
                //passport
                .setUserId(params.getUserId())
                //角色id
                .setRoleId(params.getRoleId())
                //角色名
                .setRoleName(params.getRoleName())
                //serNum
                .setServerNum(params.getServerId())
                //sername
                .setServerName(params.getServerName())
                //广告id
                .setLocationId(params.getAdCodeId())
                .setChannelId(utilFactory.base().channelId())
                //orderSn
                .setCpTradeSn(params.getCpTradeSn())
                //广告品牌
                .setType(getSDKType());

        Log.d(TAG, "loadInnerAd request: " + utilFactory.gson().toJson(adReq));

        // The request is asynchronous: the method returns right after enqueueing, and the outcome
        // arrives only through the callbacks below.
        utilFactory.http()
                .create(ReqServer.SY_SERVER, InnerAdApi.class)
                .pangolinBegin(adReq)
                .enqueue(new EntityCallback<SyResp<SyInnerAdResp>>() {
                    @Override
                    public void onResponse(SyResp<SyInnerAdResp> resp) throws Exception {
                        Log.d(TAG, "onResponse: " + utilFactory.gson().toJson(resp));
                        SyInnerAdResp content = resp.getContent();

                        // A ret of 0 is treated as a failed request here; it is only logged, with
                        // no toast and no callback.
                        if (resp.getRet() == 0) {
                            Log.e(TAG, "onResponse: 请求异常：" + utilFactory.gson().toJson(resp));
                            return;
                        }
                        Integer status = content.getStatus();
                        String orderSn = content.getOrderSn();
                        // Only status 1 continues to checkCallback, passing the original activity
                        // and params with the server's orderSn. Status 2 (daily limit reached) and
                        // 3 (recharge threshold met, ad skipped) only show a toast, and other
                        // values only log.
                        switch (status) {
                            case 1:
                                checkCallback.checkResult(activity, params, orderSn);
                                break;
                            case 2:
                                toast("今日领取次数已达上限，请明天再来。");
                                break;
                            case 3:
                                toast("您的累计充值已达标，为您自动跳过广告，请直接领取奖励。");
                                break;
                            default:
                                Log.e(TAG, "异常数据：" + utilFactory.gson().toJson(resp));
                                break;
                        }
                    }


                    @Override
                    public void onFailure(Call<SyResp<SyInnerAdResp>> call, Throwable t) {
                        // After the base class handling, any transport failure shows a generic
                        // toast, and checkCallback is not called.
                        super.onFailure(call, t);
                        toast("调起失败");
                    }

                    void toast(String msg) {
                        // Toast.makeText is posted through the SyHandler UI handler, so it runs on
                        // that handler's thread rather than the callback thread.
                        SyHandler.getUi()
                                .post(() -> Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show());
                    }
                });


    }

    /**
     * Despite the name, this only writes a warning log; nothing is displayed.
     */
    private void showToast(Activity activity, String msg) {
        Log.w(TAG, "showStimulateAd: " + msg);
    }

    @Override
    public void innerAdShowDebugView(Activity activity) {
        this.innerAdPlugin.showDebugView(activity);
    }

    /**
     * Stores the order only; whether a cache exists is judged solely by this field being
     * non-empty.
     */
    private void recordCacheOrder(String orderSn) {
        this.orderSn = orderSn;

        Log.d(TAG, "recordCacheOrder: 缓存广告：" + orderSn);
    }

    /**
     * The argument is logged but not compared, so any reported load clears whatever order is
     * currently cached.
     */
    private void removeCacheOrder(String orderSn) {
        Log.d(TAG, String.format("recordCacheOrder: 缓存广告 %s 已播放", orderSn));
        this.orderSn = null;

    }


    /**
     * An empty string counts as no cache, the same as null.
     */
    private boolean isCache() {
        return !TextUtils.isEmpty(this.orderSn);
    }
}
