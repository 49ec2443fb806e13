/*
 * Builds the SDK's shared utility set and publishes it process-wide. The constructor creates one
 * SyAutoInstance and copies its gson, permission, system, activity, async, web-request, config and
 * message factories into final fields. It registers them in SyGlobalUtils under their interface
 * types and hands this factory to ChannelMessage and CustomOaid. Last, it runs constructorInit on
 * each UtilModule the instance maps. Subclasses supply configParams() and later call
 * init(Application), which stores the application and then initializes the web-request, config and
 * base-message factories in that order; the accessor methods return the fields built in the
 * constructor.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Activity;
import android.app.Application;

import com.torritor.sy.auto.SyAutoInstance;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.config.InitRegister;
import com.torritor.sy.sdk.core.config.meta.DefaultMetaDataNameFactoryImpl;
import com.torritor.sy.sdk.core.config.meta.MetaDataNameFactory;
import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.http.WebRequestFactory;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.platform.SyPlatformConfig;
import com.torritor.sy.sdk.core.platform.SyPlatformConfigProvider;
import com.torritor.sy.sdk.core.plugin.channel.ChannelMessage;
import com.torritor.sy.sdk.core.plugin.custom.oaid.CustomOaid;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.utils.activity.OnSyActivityResultListener;
import com.torritor.sy.sdk.core.utils.activity.SyActivityFactory;
import com.torritor.sy.sdk.core.utils.activity.SyActivityUtilFactory;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactory;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactoryImpl;
import com.torritor.sy.sdk.core.utils.gson.GsonFactory;
import com.torritor.sy.sdk.core.utils.perm.PermissionFactory;
import com.torritor.sy.sdk.core.utils.sync.AsyncFactory;
import com.torritor.sy.sdk.core.utils.sys.SystemFactory;

public abstract class AbstractSDKFactory implements UtilFactory {
    /**
     * Holds the auto-built instance that every factory field below is read from; all of them are
     * taken as they are except baseMessageFactory, which goes through BaseMessageFactoryImpl.make
     * first.
     */
    public final SyAutoInstance syAutoInstance;
    public final GsonFactory gsonFactory;
    public final PermissionFactory permissionFactory;
    public final SystemFactory systemFactory;
    public final SyActivityFactory syActivityFactory;
    public final AsyncFactory asyncFactory;
    public final WebRequestFactory webRequestFactory;
    public final ConfigFactory configFactory;
    public final BaseMessageFactory baseMessageFactory;
    protected final InitRegister initRegister;

    /**
     * One static instance shared by every factory of this type and returned unchanged from
     * metaDataName().
     */
    private static final DefaultMetaDataNameFactoryImpl DEFAULT_META_DATA_NAME_FACTORY =
            new DefaultMetaDataNameFactoryImpl();

    public AbstractSDKFactory() {
        // The no-argument form passes null, so no platform config is installed and
        // SyPlatformConfigProvider keeps whatever it already holds.
        this(null);
    }

    protected AbstractSDKFactory(SyPlatformConfig syPlatformConfig) {
        // When a config is given it is installed before SyAutoInstance or any factory is created;
        // a null config skips the install entirely.
        if (null != syPlatformConfig) {
            SyPlatformConfigProvider.install(syPlatformConfig);
        }
        syAutoInstance = new SyAutoInstance(this, configParams());

        gsonFactory = syAutoInstance.gsonFactoryImpl;
        permissionFactory = syAutoInstance.requestPermissionImpl;
        systemFactory = syAutoInstance.systemFactoryImpl;
        syActivityFactory = syAutoInstance.syActivityFactory;
        asyncFactory = syAutoInstance.asyncFactoryImpl;
        webRequestFactory = syAutoInstance.webRequestFactoryImpl;
        configFactory = syAutoInstance.configFactory;
        // Unlike the other factories, the message factory is passed through
        // BaseMessageFactoryImpl.make, so base() and the registered BaseMessageFactory both return
        // the wrapped object rather than the raw instance member.
        baseMessageFactory = BaseMessageFactoryImpl.make(syAutoInstance.baseMessageFactoryImpl);

        initRegister = syAutoInstance.initRegister;
        // 注册 util
        SyGlobalUtils.instance().registerUtil(UtilFactory.class, this);
        configParams();
        // Each util is registered under its interface class so other code can fetch it from
        // SyGlobalUtils by that type; note that the activity factory is keyed by
        // SyActivityUtilFactory, not SyActivityFactory.
        SyGlobalUtils.instance().registerUtil(WebRequestFactory.class, webRequestFactory);
        SyGlobalUtils.instance().registerUtil(PermissionFactory.class, permissionFactory);
        SyGlobalUtils.instance().registerUtil(SyActivityUtilFactory.class, syActivityFactory);
        SyGlobalUtils.instance().registerUtil(SystemFactory.class, systemFactory);
        SyGlobalUtils.instance().registerUtil(BaseMessageFactory.class, baseMessageFactory);
        SyGlobalUtils.instance().registerUtil(GsonFactory.class, gsonFactory);
        SyGlobalUtils.instance().registerUtil(AsyncFactory.class, asyncFactory);
        // 初始化器注册
        SyGlobalUtils.instance().setInitRegister(initRegister);
        // 设置工厂实例
        ChannelMessage.instance().setUtilFactory(this);
        // ChannelMessage and CustomOaid receive this whole factory rather than single utils, so
        // they reach every accessor below through it.
        CustomOaid.singleInstance().setUtilFactory(this);
        // 初始化 module
        for (UtilModule utilModule : syAutoInstance.mapGet(UtilModule.class)) {
            // Runs after every registration above, so all these utils are already in SyGlobalUtils
            // when each module's constructorInit is called; modules run in the order mapGet
            // returns them.
            utilModule.constructorInit();
        }
    }

    /**
     * Stores the application first, so application() and anything reading SyGlobalUtils see it
     * during the steps that follow; configParams() is fetched again and the same params object
     * goes to both the web-request and config factories before base().init runs.
     */
    protected void init(Application application) {
        SyGlobalUtils.instance().setApplication(application);
        ConfigParams params = configParams();
        webRequestFactory.init(application, params);
        configFactory.init(application, params);
        // 初始化基础数据
        base().init(application);
    }

    protected abstract ConfigParams configParams();

    @Override
    public Application application() {
        // Not cached in this class: returns whatever SyGlobalUtils holds at the moment, which init
        // sets.
        return SyGlobalUtils.instance().getApplication();
    }

    @Override
    public WebRequestFactory http() {
        return webRequestFactory;
    }

    @Override
    public PermissionFactory perm() {
        return permissionFactory;
    }

    @Override
    public SyActivityFactory activity() {
        return syActivityFactory;
    }

    @Override
    public BaseMessageFactory base() {
        return baseMessageFactory;
    }

    @Override
    public GsonFactory gson() {
        return gsonFactory;
    }

    @Override
    public SystemFactory system() {
        return systemFactory;
    }

    @Override
    public ConfigFactory config() {
        return configFactory;
    }

    @Override
    public AsyncFactory async() {
        return asyncFactory;
    }

    @Override
    public MetaDataNameFactory metaDataName() {
        // Always returns the same shared default instance, whatever the subclass.
        return DEFAULT_META_DATA_NAME_FACTORY;
    }

    @Override
    public void startActivityForResult(Activity activity, Class<?> clazz, OnSyActivityResultListener listener) {
        // Delegates straight to ActUtil, passing the activity, target class and listener through
        // unchanged.
        ActUtil.startActivityForResult(activity, clazz, listener);
    }
}
