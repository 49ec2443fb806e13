/*
 * Handles the account calls for the host. login either succeeds at once from the saved user or
 * opens the web login page, which reports back through loginSuccess(SyUserInfo). Every success
 * saves the user, records the register-cache id, opens the SSE connection and tells the login
 * callback. logout, switchAccount and cancellationAccount clear the saved user.
 */
package com.torritor.sy.sdk.core.factory.model;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.fun.auth.CancellationAccountCallback;
import com.torritor.sy.sdk.core.fun.auth.LoginCallback;
import com.torritor.sy.sdk.core.fun.auth.LoginEvent;
import com.torritor.sy.sdk.core.fun.auth.RegisterCallback;
import com.torritor.sy.sdk.core.http.entity.SdkConfig;
import com.torritor.sy.sdk.core.http.sse.SSEConnectionManager;
import com.torritor.sy.sdk.core.listener.LogoutCallback;
import com.torritor.sy.sdk.core.listener.SwitchAccountCallback;
import com.torritor.sy.sdk.core.plugin.AppMarket;
import com.torritor.sy.sdk.core.web.common.WebEventActivity;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.plugin.sy.base.core.fun.auth.AuthInfo;
import com.plugin.sy.base.core.fun.auth.Result;
import com.plugin.sy.base.core.model.RoleMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号模块：登录态保存在 ConfigFactory 中，结果通过各回调返回
 */
public class LoginAuthImpl implements LoginAuth, LoginEvent {

    public static final String TAG = "sy-login";

    private final UtilFactory utilFactory;
    /**
     * Only the latest setter call counts, and a null callback sends its results nowhere.
     */
    private LoginCallback loginCallback;
    private RegisterCallback registerCallback;
    private LogoutCallback logoutCallback;
    private SwitchAccountCallback switchAccountCallback;

    public LoginAuthImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void setRegisterCallBack(RegisterCallback registerCallBack) {
        this.registerCallback = registerCallBack;
    }

    @Override
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void setLogoutCallback(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    @Override
    public void setSwitchAccountCallback(SwitchAccountCallback switchAccountCallback) {
        this.switchAccountCallback = switchAccountCallback;
    }

    /**
     * 已保存的用户且允许自动登录时直接登录成功，否则打开登录页面
     */
    @Override
    public void login(Activity activity) {
        SyUserInfo user = utilFactory.config().getUserInfo();
        // Either auto-login flag is enough; without a saved user, the page opens whatever the
        // flags say.
        if (user != null && (utilFactory.config().isAutoLogin() || utilFactory.config().isSelectAutoLogin())) {
            // Saves the stored user again and opens the SSE connection, as a fresh login does.
            loginSuccess(user, false);
            return;
        }
        String url = utilFactory.config().webUrl().get(URLType.LOGIN);
        Log.d(TAG, "login page: " + url);
        // SyUrlConfig.get returns an empty string when no LOGIN path is configured, so this
        // reports FAILURE instead of opening a blank page.
        if (TextUtils.isEmpty(url)) {
            loginFailure(Result.FAILURE, "登录地址为空");
            return;
        }
        WebEventActivity.load(activity, new LoadConfig(url), success -> {
            // Anything but TRUE, null included, counts as a load failure; on success nothing
            // happens here, because the page reports the user through loginSuccess.
            if (!Boolean.TRUE.equals(success)) {
                loginFailure(Result.NOT_NETWORK, "登录页面加载失败");
            }
        });
    }

    /**
     * 登录页面（WebEventFragment 的 loginSuccess）交回的用户
     */
    @Override
    public void loginSuccess(SyUserInfo user) {
        loginSuccess(user, false);
    }

    private void loginSuccess(SyUserInfo user, boolean isRestartLogin) {
        // Saved before the callback, so a host reading the config inside loginResult already sees
        // the new user.
        utilFactory.config().saveUserInfo(user);
        utilFactory.config().setRegisterCacheUserId(user.getUserId());
        // 登录后开启消息推送
        SSEConnectionManager.getInstance().connection();
        if (loginCallback != null) {
            // AuthInfo takes the authorize code, user id, user name and access token in that
            // order; both callers pass false for isRestartLogin.
            loginCallback.loginResult(Result.SUCCESS,
                    new AuthInfo(user.getAuthorizeCode(), user.getUserId(), user.getUserName(), user.getAccessToken()),
                    null, isRestartLogin);
        }
    }

    private void loginFailure(Result result, String msg) {
        if (loginCallback != null) {
            // Failures carry no AuthInfo, only the message, with restart false.
            loginCallback.loginResult(result, null, msg, false);
        }
    }

    @Override
    public void cancellationAccount(RoleMessage roleMessage, CancellationAccountCallback cancellationAccountCallback) {
        // 注销账号只有应用市场渠道提供
        if (AppMarket.isLive()) {
            AppMarket.singleInstance().cancellationAccount(roleMessage, (code, msg) -> {
                // Only code 1 clears the saved user; the host callback gets the code and message
                // in every case, so it must not be null.
                if (code == 1) {
                    utilFactory.config().clearUserInfo();
                }
                cancellationAccountCallback.cancellationAccountResult(code, msg);
            });
        } else {
            // Without a live app market, this answers -1 at once.
            cancellationAccountCallback.cancellationAccountResult(-1, "当前渠道不支持注销账号");
        }
    }

    @Override
    public void switchAccount(Activity activity) {
        // Clears the user and sets the change-account flag before telling the host; no login page
        // is opened here.
        utilFactory.config().clearUserInfo();
        utilFactory.config().setChangeAccount(true);
        if (switchAccountCallback != null) {
            switchAccountCallback.switchAccount();
        }
    }

    /**
     * 宿主传入的顺序为 (restartLogin, isLogoutCallback)；登录态失效时（LoginEvent）同样由此退出
     */
    @Override
    public void logout(boolean restartLogin, boolean isLogoutCallback) {
        // Cleared first, because the login call below reads the saved user to decide on
        // auto-login.
        utilFactory.config().clearUserInfo();
        if (isLogoutCallback && logoutCallback != null) {
            logoutCallback.logout();
        }
        Activity activity = SyGlobalUtils.instance().getInitMainActivity();
        // Restarting needs the activity saved at init; without one, logout ends with no login.
        if (restartLogin && activity != null) {
            login(activity);
        }
    }

    /**
     * 宿主传入的顺序为 (userId, userName, token)
     */
    @Override
    public void initUserInfo(String uid, String userName, String token) {
        Map<String, Object> user = new HashMap<>();
        try {
            // userId goes in as a number, so "42" becomes 42; a non-numeric or null uid is logged
            // and left out of the JSON.
            user.put("userId", Integer.valueOf(uid));
        } catch (NumberFormatException e) {
            Log.w(TAG, "initUserInfo: userId " + uid);
        }
        user.put("userName", userName);
        user.put("accessToken", token);
        // A round trip through JSON lets utilFactory.gson() fill SyUserInfo, so the map keys must
        // match its JSON field names.
        SyUserInfo userInfo = utilFactory.gson().from(utilFactory.gson().toJson(user), SyUserInfo.class);
        utilFactory.config().saveUserInfo(userInfo);
        utilFactory.config().setRegisterCacheUserId(userInfo.getUserId());
    }

    @Override
    public void setLoginType(SdkConfig config) {
        if (config != null) {
            // Stored as a string; a null config leaves the login type unchanged.
            utilFactory.config().setLoginType(String.valueOf(config.getLoginType()));
        }
    }
}
