package com.torritor.sy.sdk.core.listener;

import android.app.Activity;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.WebRequestFactory;
import com.torritor.sy.sdk.core.utils.activity.SyActivityUtilFactory;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;
import com.torritor.sy.sdk.core.utils.gson.GsonFactory;
import com.torritor.sy.sdk.core.utils.perm.PermissionFactory;
import com.torritor.sy.sdk.core.utils.sync.AsyncFactory;
import com.torritor.sy.sdk.core.utils.sys.SystemFactory;

/**
 * 全部 util 的门面，由 SyGlobalUtils 代理到注册的 util 实现上
 */
public interface SyUtil extends UtilFactory, WebRequestFactory, PermissionFactory, SyActivityUtilFactory,
        SystemFactory, BaseMessageFactory, GsonFactory, AsyncFactory {

    /**
     * 当前是否横屏，由实现了同名方法的 util 处理
     */
    boolean isLandscape(Activity activity);
}
