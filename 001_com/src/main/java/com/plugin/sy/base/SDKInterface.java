package com.plugin.sy.base;

import com.plugin.sy.base.core.fun.PreloadCallback;
import com.plugin.sy.base.core.fun.ad.OnInnerAdPlayOnReloadListener;
import com.plugin.sy.base.core.fun.auth.AuthInfo;
import com.plugin.sy.base.core.fun.auth.Result;
import com.plugin.sy.base.core.fun.init.SdkInfo;
import com.plugin.sy.base.core.fun.pay.PayResult;

import java.util.HashMap;

/**
 * SDK结果回调接口
 */
public interface SDKInterface {
    /**
     * @param username 注册的用户名
     * @param password 注册的密码
     */
    void registerResult(String username, String password);

    /**
     * @param result 登录返回的信息
     */
    void loginResult(Result result, AuthInfo authInfo, String errorMsg, boolean isRestartLogin);

    /**
     * @param result 支付结果
     * @param orderId 订单号
     */
    void payResult(PayResult result, String orderId);

    /**
     * 登出回调
     */
    void logoutResult();

    /**
     * @param success 是否成功
     * @param sdkInfo SDK信息
     * @param state   返回信息中的状态
     */
    void getSdkInfo(boolean success, SdkInfo sdkInfo, String state);

    /**
     * 返回当前设备的虚拟身份
     * @param oaid 虚拟身份信息
     */
    void getDeviceId(String oaid);

    /**
     * @param isVip 如果是vip则为true
     */
    void isVip(boolean isVip);

    /**
     * @param code 返回码
     * @param msg  返回信息提示语
     */
    void cancelAccount(int code, String msg);

    /**
     * data carries the result fields, while code and msg report the outcome.
     */
    void getGameMenShowResult(HashMap<String, Object> data, int code, String msg);

    void getGameIconShowResult(HashMap<String, Object> data, int code, String msg);

    void getOpenLinkResult(int code, String msg);

    /**
     * 数据上报回调
     * @param code 返回码
     * @param msg  返回信息
     */
    void getDataReportResult(int code, String msg);


    /**
     * @param msg 用户反馈返回信息
     */
    void getFeedbackResult(int code, String msg);

    /**
     * 切换账号回调
     */
    void switchResult();

    void innerAdFinish();

    /**
     * The implementation is handed a PreloadCallback through which it reports how the reload went.
     */
    void innerAdReload(PreloadCallback callback);

    /**
     * innerAdReloadFinish is the success path of a reload, and innerAdReloadFail is its failure
     * path.
     */
    void innerAdReloadFinish();

    /**
     * error describes why the reload failed.
     */
    void innerAdReloadFail(OnInnerAdPlayOnReloadListener.Error error);

    /**
     * initSuccess has no parameters, so it carries no detail and signals success only.
     */
    void initSuccess();

    void showSplashView();

}
