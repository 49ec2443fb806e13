/*
 * Collects the app key, package name and orientation into one object built by make, plus user id
 * and access token when someone is logged in.
 */
package com.torritor.sy.sdk.core.web;

import android.app.Activity;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

/**
 * 页面初始化时传给页面的游戏与用户信息
 */
public class SyWebInit {
    private String appKey;
    private String packageName;
    private boolean landscape;
    private Integer userId;
    private String accessToken;

    /**
     * 未登录时不带用户信息
     */
    public static SyWebInit make(Activity activity) {
        SyWebInit init = new SyWebInit();
        init.appKey = SyGlobalUtils.syUtil().appKey();
        init.packageName = activity.getPackageName();
        init.landscape = SyGlobalUtils.syUtil().isLandscape(activity);
        SyUserInfo userInfo = SyGlobalUtils.config().getUserInfo();
        // With no user info, userId and accessToken stay null.
        if (userInfo != null) {
            init.userId = userInfo.getUserId();
            init.accessToken = userInfo.getAccessToken();
        }
        return init;
    }
}
