/*
 * A singleton facade that accepts the game's own parameter and callback types and sends each call
 * to one FxSdkController created with the instance. It converts inputs on the way in and outcomes
 * on the way out. init gives the controller the application and then initializes it, and login
 * results reach the game through the callback set by setAccountCallBackLister or login. Role
 * reports turn a numeric type into a Report node, and payments copy the game's order into the core
 * PayParams.
 */
package com.wx.fx.core;

import android.app.Activity;

import com.google.gson.Gson;
import com.lingwan.baselibrary.interfaces.LWCallBackListener;
import com.lingwan.lssuedsdk.bean.info.Orientation;
import com.lingwan.lssuedsdk.bean.params.GameRoleParams;
import com.lingwan.lssuedsdk.bean.params.PayParams;
import com.torritor.fx.platform.wx.WxSyPlatform;
import com.torritor.fx.sdk.core.FxSdkController;
import com.torritor.fx.sdk.core.entity.FxInitConfig;
import com.torritor.fx.sdk.core.entity.FxPayResult;
import com.torritor.fx.sdk.core.entity.FxResult;
import com.torritor.fx.sdk.core.entity.Report;
import com.torritor.fx.sdk.core.entity.RoleMessage;
import com.wx.fx.core.interfaces.CallBackListener;
import com.wx.fx.core.interfaces.LogoutCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 万信SDK对外入口：建立平台（WxSyPlatform）并把每个调用转给它。
 * 失败回调的错误码为结果枚举的序号。
 */
public class WXinSDK {

    /**
     * volatile lets the unlocked first check in getInstance see a fully built object once another
     * thread has assigned it.
     */
    private static volatile WXinSDK INSTANCE;

    /**
     * 上报类型 1~5 依次对应的上报节点
     */
    private static final Report[] REPORTS = {Report.SELECT_SERVER_PAGE, Report.CREATE_ROLE_PAGE,
            Report.CREATE_ROLE, Report.ENTER_GAME, Report.UPGRADE_LEVEL};

    private final FxSdkController controller = new WxSyPlatform();

    private WXinSDK() {
    }

    public static WXinSDK getInstance() {
        if (null == INSTANCE) {
            synchronized (WXinSDK.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if (null == INSTANCE) {
                    INSTANCE = new WXinSDK();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 先加载插件再初始化；屏幕方向由游戏 Activity 决定，这里不使用
     */
    public void init(Activity activity, Orientation orientation, CallBackListener listener) {
        // The application is passed to the controller before init runs. The orientation argument
        // is ignored, and the listener's onSuccess receives null, with no failure path here.
        controller.initApplication(activity.getApplication());
        controller.init(activity, new FxInitConfig(), () -> listener.onSuccess(null));
    }

    /**
     * 登录成功时回传账号 JSON（authorize_code、ext_info、xx_game_id、xx_game_secret、channel 等）
     */
    public void setAccountCallBackLister(Activity activity, CallBackListener listener) {
        controller.setLoginCallback((result, authInfo, errorMsg, isRestartLogin) -> {
            if (result == FxResult.SUCCESS) {
                listener.onSuccess(new Gson().toJson(authInfo));
            } else {
                // The code is the FxResult position, so reordering that enum's constants changes
                // the codes the game sees; the activity argument is unused.
                listener.onFailure(result.ordinal(), errorMsg);
            }
        });
    }

    public void setLogoutCallback(LogoutCallback callback) {
        // The method reference is bound at this point, so a null callback throws
        // NullPointerException here, not at logout.
        controller.setLogoutCallback(callback::logout);
    }

    /**
     * 实名认证在插件的登录流程内完成，账号 JSON 不带 is_bind_ID_card，不会走到这一步，这里不做处理
     */
    public void setRealNameCallbackListener(Activity activity, LWCallBackListener listener) {
    }

    /**
     * 扩展信息为账号服务器返回的 JSON：用户 ID、用户名（键名同 FxAuthInfo）和 access_token
     */
    public void initUserInfo(Activity activity, String extendInfo) {
        try {
            JSONObject info = new JSONObject(extendInfo);
            // optString returns an empty string for a missing key, so absent values are passed on,
            // not rejected; malformed JSON becomes an unchecked IllegalArgumentException.
            controller.initUserInfo(activity, info.optString("user_id"), info.optString("user_name"),
                    info.optString("access_token"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * callback 为空时结果走 setAccountCallBackLister 设置的回调
     */
    public void login(Activity activity, CallBackListener callback) {
        // A null callback keeps whichever listener was set before. A non-null one is installed
        // before login starts.
        if (callback != null) {
            setAccountCallBackLister(activity, callback);
        }
        controller.login(activity);
    }

    public void exit(Activity activity) {
        controller.exitApp(activity);
    }

    public void switchAccount(Activity activity) {
        controller.switchingAccount(activity);
    }

    /**
     * 上报类型不在 1~5 时不上报
     */
    public void submitRoleInfo(Activity activity, GameRoleParams params) {
        int type = params.getReportType();
        // There are five nodes, so type 0 or type 6 returns without reporting, while type 4
        // reaches REPORTS[3], ENTER_GAME.
        if (type < 1 || type > REPORTS.length) {
            return;
        }
        // Only these fields are set, and the rest keep RoleMessage defaults. Level and VIP level
        // become null when they are not integers. The balance goes through Float.toString, so its
        // decimal text, not its binary value, sets the BigDecimal.
        RoleMessage roleMessage = new RoleMessage()
                .setRoleId(params.getRoleId())
                .setRoleName(params.getRoleName())
                .setLevel(toInteger(params.getRoleLevel()))
                .setServerId(params.getServerId())
                .setServerName(params.getServerName())
                .setServerCreatedTime(toDate(params.getServerCreatedTime()))
                .setGuild(params.getRoleUnionName())
                .setVipLevel(toInteger(params.getRoleVipLevel()))
                .setMoney(new BigDecimal(Float.toString(params.getRoleBalance())))
                .setTotalRecharge(BigDecimal.valueOf(params.getTotal_recharge()));
        controller.reportedData(REPORTS[type - 1], roleMessage);
    }

    /**
     * money 以分为单位，与订单的 total_fee 相同
     */
    public void pay(Activity activity, PayParams params, LWCallBackListener listener) {
        // Written out in full because the imported PayParams is the game's type; the game's
        // extension string is carried as sign.
        com.torritor.fx.sdk.core.entity.PayParams payParams = new com.torritor.fx.sdk.core.entity.PayParams()
                .setCpTradeNo(params.getGorder())
                .setAppRoleId(params.getRoleID())
                .setAppRoleName(params.getRoleName())
                .setServerId(params.getServerID())
                .setProductId(params.getProductId())
                .setProduct(params.getProductName())
                .setNotifyUrl(params.getNotifyUrl())
                .setExchangeRate(params.getRate())
                .setTotalFee(BigDecimal.valueOf(params.getMoney()))
                .setSign(params.getExtension());
        // Success passes only the message; any other FxPayResult becomes onFailure, with that
        // enum's position as the code.
        controller.pay(activity, payParams, (result, msg) -> {
            if (result == FxPayResult.SUCCESS) {
                listener.onSuccess(msg);
            } else {
                listener.onFailure(result.ordinal(), msg);
            }
        });
    }

    /**
     * 不是整数时为 null
     */
    private static Integer toInteger(String value) {
        try {
            // Integer.valueOf also throws NumberFormatException for null, so "12" gives 12 while
            // null, "12.0" or " 12" give null.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 开服日期为北京时间 yyyy-MM-dd，"0" 或其他无法解析的值为 null
     */
    private static Date toDate(String value) {
        // A new formatter is made on each call because SimpleDateFormat keeps parse state and
        // cannot be shared across threads; fixing the zone makes a day parse to Beijing midnight
        // whatever the device zone is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // parse(String) reads from the start and ignores trailing text, so a time after the
            // day is dropped. A null value throws, and the broad catch turns that into null as
            // well.
            return format.parse(value);
        } catch (Exception e) {
            return null;
        }
    }
}
