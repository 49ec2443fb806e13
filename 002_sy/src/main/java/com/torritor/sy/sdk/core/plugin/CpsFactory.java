/*
 * Declares the CPS plugin contract used by Cps: one-time activation, OAID interception, login,
 * register, pay and order events, logout and exit notices, ad reporting, channel report checks and
 * order patching. Implementations are reached through Cps.singleInstance, which layers a
 * CpsInvocationHandler proxy and a logging proxy over them. Through DataReport they also inherit
 * reporting.
 */
package com.torritor.sy.sdk.core.plugin;

import android.app.Activity;

import com.torritor.sy.sdk.core.factory.model.DataReport;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.plugin.cps.AbstractCpsFactory;
import com.torritor.sy.sdk.core.plugin.cps.CheckReport;
import com.torritor.sy.sdk.core.plugin.cps.CpsLoginSuccess;
import com.torritor.sy.sdk.core.plugin.cps.CpsPayOrdersInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsRegisterSuccess;
import com.torritor.sy.sdk.core.plugin.cps.SdkLog;
import com.plugin.sy.base.core.fun.report.Report;
import com.plugin.sy.base.core.model.RoleMessage;

import java.math.BigDecimal;
import java.util.Map;

public interface CpsFactory extends SdkExpendFactory, DataReport {

    /**
     * cps激活方法
     *
     * @param activity 当前激活的activity
     */
    void active(Activity activity);

    /**
     * Callback an implementation uses to hand over an OAID value; the meaning of oaidIntercept's
     * boolean result is left to the implementation.
     */
    interface OaidIntercept {

        void invokeOiad(String oaid);
    }

    /**
     * oaid 拦截
     */
    boolean oaidIntercept(OaidIntercept intercept);

    /**
     * 登录成功回调
     */
    void loginSuccess(CpsLoginSuccess info);

    /**
     * 注册成功回调
     */
    void registerSuccess(CpsRegisterSuccess info);

    /**
     * 支付成功回调
     */
    void paySuccess(CpsPaySuccessInfo info);


    /**
     * 订单信息上报
     */
    void payOrders(CpsPayOrdersInfo info);


    /**
     * 退出登录
     */
    void logoutEvent();

    /**
     * 退出游戏，请在游戏退出的时候调用
     */
    void exit();

    /**
     * 广告事件上报
     * @param type 上报类型
     * @param source 标签来源
     */
    void reportAd(Integer type, Integer source, String tag, Map<String, String> content, SdkLog sdkLog);

    /**
     * 检测渠道平台的上报问题
     */
    void checkChannelReport(int platformId, CheckReport.ReportType status, BigDecimal amount, String tag, AbstractCpsFactory.ReportListener reportListener);

    void patchOrder();

    void patchOrder2Cps(AdSDKPayReportResp.BaseOrderInfo orderInfo);

    /**
     * Builds report content as a string map from a boxed platform id and the login, register, pay,
     * report and role objects.
     */
    Map<String, String> getContent(Integer platformId,
                                   CpsLoginSuccess cpsLoginSuccess,
                                   CpsRegisterSuccess cpsRegisterSuccess,
                                   CpsPaySuccessInfo cpsPaySuccessInfo,
                                   Report report,
                                   RoleMessage roleMessage);

    /**
     * Tag string of the implementation; the Cps class itself logs under its own TAG constant.
     */
    String tag();
}
