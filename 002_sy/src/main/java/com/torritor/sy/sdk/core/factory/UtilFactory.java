/*
 * Gives every module built with a UtilFactory one accessor per shared tool, so modules reach each
 * other through it; LoginAuthImpl, for instance, reads login state through config() and builds
 * objects through gson(). The returned types match the modules SyAutoInstance keeps in its fields.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Activity;
import android.app.Application;

import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.config.meta.MetaDataNameFactory;
import com.torritor.sy.sdk.core.http.WebRequestFactory;
import com.torritor.sy.sdk.core.utils.activity.OnSyActivityResultListener;
import com.torritor.sy.sdk.core.utils.activity.SyActivityFactory;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;
import com.torritor.sy.sdk.core.utils.gson.GsonFactory;
import com.torritor.sy.sdk.core.utils.perm.PermissionFactory;
import com.torritor.sy.sdk.core.utils.sync.AsyncFactory;
import com.torritor.sy.sdk.core.utils.sys.SystemFactory;

/**
 * 各工具模块的入口
 */
public interface UtilFactory {

    Application application();

    WebRequestFactory http();

    PermissionFactory perm();

    SyActivityFactory activity();

    BaseMessageFactory base();

    GsonFactory gson();

    SystemFactory system();

    ConfigFactory config();

    AsyncFactory async();

    MetaDataNameFactory metaDataName();

    /**
     * Opens the given activity class and hands its result to the listener.
     */
    void startActivityForResult(Activity activity, Class<?> clazz, OnSyActivityResultListener listener);
}
