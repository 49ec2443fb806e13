/*
 * Account contract for a model. Implementations receive register, login, logout and switch-account
 * callbacks through setters, and provide login, account switching, logout with two flags and
 * account cancellation for a role with its own callback. initUserInfo sets uid, user name and
 * token directly. The no-argument logout() is a shortcut that forwards to the two-flag form with
 * both flags false, so implementations only write the two-flag version.
 */
package com.torritor.sy.sdk.core.factory.model;

import android.app.Activity;

import com.torritor.sy.sdk.core.factory.ModelFactory;
import com.torritor.sy.sdk.core.fun.auth.CancellationAccountCallback;
import com.torritor.sy.sdk.core.fun.auth.LoginCallback;
import com.torritor.sy.sdk.core.fun.auth.RegisterCallback;
import com.torritor.sy.sdk.core.listener.LogoutCallback;
import com.torritor.sy.sdk.core.listener.SwitchAccountCallback;
import com.plugin.sy.base.core.model.RoleMessage;

public interface LoginAuth extends ModelFactory {


    void setRegisterCallBack(RegisterCallback registerCallBack);


    void setLoginCallback(LoginCallback loginCallback);


    void setLogoutCallback(LogoutCallback logoutCallback);


    void login(Activity activity);


    /**
     * 注销账号
     */
    void cancellationAccount(

            RoleMessage roleMessage,
            CancellationAccountCallback cancellationAccountCallback
    );

    void setSwitchAccountCallback(
            SwitchAccountCallback switchAccountCallback
    );


    /**
     * 切换账号
     *
     * @param activity activity
     */
    void switchAccount(Activity activity);


    /**
     * 退出登陆
     */
    void logout(
            boolean restartLogin,
            boolean isLogoutCallback
    );


    /**
     * 初始化用户信息
     *
     * @param uid      uid
     * @param userName 用户名
     * @param token    登录 token
     */
    void initUserInfo(String uid, String userName, String token);


    /**
     * Logs out without restarting the login and without calling the logout callback.
     */
    default void logout() {
        logout(false, false);
    }
}
