/*
 * The constructor creates every SDK module from the shared UtilFactory and ConfigParams, then
 * walks each module's type tree with index, filing it under every interface it reaches. After
 * construction the index is only read: mapGet lists the modules for one interface, and
 * mapGetForProxy wraps that list in a proxy. getMap hands out the whole index except
 * ApplicationInit, which getApplicationInit hands out on its own.
 */
package com.torritor.sy.auto;

import com.torritor.auto.service.Auto;
import com.torritor.auto.service.ProxyBuilder;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.config.InitRegister;
import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.factory.model.LoginAuthImpl;
import com.torritor.sy.sdk.core.fun.SuitAgeRemind;
import com.torritor.sy.sdk.core.fun.active.ActiveModule;
import com.torritor.sy.sdk.core.fun.box.BoxModule;
import com.torritor.sy.sdk.core.fun.error.exce.SyErrorEventImpl;
import com.torritor.sy.sdk.core.fun.init.SdkInfoModelImpl;
import com.torritor.sy.sdk.core.fun.inner.ad.InnerAdModuleImpl;
import com.torritor.sy.sdk.core.fun.pay.PayImpl;
import com.torritor.sy.sdk.core.fun.red.packets.RedPackets;
import com.torritor.sy.sdk.core.fun.report.ReportModule;
import com.torritor.sy.sdk.core.http.WebRequestFactory;
import com.torritor.sy.sdk.core.http.WebRequestFactoryImpl;
import com.torritor.sy.sdk.core.listener.ApplicationInit;
import com.torritor.sy.sdk.core.utils.activity.SyActivityFactory;
import com.torritor.sy.sdk.core.utils.app.msg.BaseMessageFactoryImpl;
import com.torritor.sy.sdk.core.utils.gson.GsonFactory;
import com.torritor.sy.sdk.core.utils.gson.GsonFactoryImpl;
import com.torritor.sy.sdk.core.utils.perm.PermissionFactory;
import com.torritor.sy.sdk.core.utils.perm.RequestPermissionImpl;
import com.torritor.sy.sdk.core.utils.sync.AsyncFactory;
import com.torritor.sy.sdk.core.utils.sync.AsyncFactoryImpl;
import com.torritor.sy.sdk.core.utils.sys.SystemFactory;
import com.torritor.sy.sdk.core.utils.sys.SystemFactoryImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块注册表：创建 SDK 的全部模块，并按各自实现的接口（含父接口）建立索引
 */
public class SyAutoInstance {

    /**
     * The util modules are kept in fields for direct access; they are also in the modules array,
     * so they are indexed like the rest.
     */
    public final GsonFactory gsonFactoryImpl;
    public final PermissionFactory requestPermissionImpl;
    public final SystemFactory systemFactoryImpl;
    public final SyActivityFactory syActivityFactory;
    public final AsyncFactory asyncFactoryImpl;
    public final WebRequestFactory webRequestFactoryImpl;
    public final ConfigFactory configFactory;
    public final BaseMessageFactoryImpl baseMessageFactoryImpl;
    /**
     * Not in the modules array, so it can be reached only through this field, never by an
     * interface lookup.
     */
    public final InitRegister initRegister;

    /**
     * Maps each interface to the modules implementing it. LinkedHashMap keeps interfaces in the
     * order they were first met, and each list keeps its modules in array order.
     */
    private final Map<Class<?>, List<Object>> map = new LinkedHashMap<>();

    public SyAutoInstance(UtilFactory utilFactory, ConfigParams configParams) {
        gsonFactoryImpl = new GsonFactoryImpl();
        requestPermissionImpl = new RequestPermissionImpl();
        systemFactoryImpl = new SystemFactoryImpl(utilFactory);
        syActivityFactory = new SyActivityFactory(utilFactory);
        asyncFactoryImpl = new AsyncFactoryImpl();
        webRequestFactoryImpl = new WebRequestFactoryImpl(utilFactory, configParams);
        configFactory = new ConfigFactory(utilFactory, configParams);
        baseMessageFactoryImpl = new BaseMessageFactoryImpl(utilFactory);
        initRegister = new InitRegister();

        // This order decides the order of every list that mapGet and the proxies see; a new module
        // has to be added here to be indexed at all.
        Object[] modules = {
                gsonFactoryImpl, requestPermissionImpl, systemFactoryImpl, syActivityFactory,
                asyncFactoryImpl, webRequestFactoryImpl, configFactory, baseMessageFactoryImpl,
                new PayImpl(utilFactory),
                new SdkInfoModelImpl(utilFactory),
                new InnerAdModuleImpl(utilFactory),
                new SuitAgeRemind(utilFactory),
                new RedPackets(utilFactory),
                new BoxModule(utilFactory),
                new SyErrorEventImpl(),
                new ReportModule(),
                new ActiveModule(),
                new LoginAuthImpl(utilFactory)
        };
        for (Object module : modules) {
            index(module.getClass(), module);
        }
    }

    private void index(Class<?> type, Object module) {
        // getInterfaces gives only the directly declared interfaces, so the recursion into each
        // interface and into the superclass is what reaches parents: a class implementing A, where
        // A extends B, is filed under both A and B.
        for (Class<?> inter : type.getInterfaces()) {
            List<Object> list = map.get(inter);
            if (list == null) {
                list = new ArrayList<>();
                map.put(inter, list);
            }
            // A module reached twice, for example through an interface that both it and its
            // superclass declare, is listed once.
            if (!list.contains(module)) {
                list.add(module);
            }
            index(inter, module);
        }
        // Object and interfaces have no superclass, which ends the climb.
        if (type.getSuperclass() != null) {
            index(type.getSuperclass(), module);
        }
    }

    /**
     * 实现了 type 的全部模块
     */
    @SuppressWarnings("unchecked")
    public <T> Iterable<T> mapGet(Class<T> type) {
        // A read-only view of the live list, or an empty list for an interface no module
        // implements; it is never null.
        List<Object> list = map.get(type);
        return list == null ? Collections.<T>emptyList() : (List<T>) Collections.unmodifiableList(list);
    }

    /**
     * type 的代理：每个调用分发给实现了 type 的全部模块；没有模块时什么也不做
     */
    public <T> T mapGetForProxy(Class<T> type) {
        // Modules are handed to the builder in the order mapGet lists them.
        ProxyBuilder<T> builder = Auto.proxyBuilder(type);
        for (T module : mapGet(type)) {
            builder.register(type, module);
        }
        return builder.build();
    }

    /**
     * 索引（不含 ApplicationInit：它由 getApplicationInit 单独交出，避免同一模块被调用两次）
     */
    public Map<Class<?>, List<?>> getMap() {
        // A shallow copy, so removing ApplicationInit leaves the index intact; the lists inside
        // are still the index's own lists, so changing one changes the index.
        Map<Class<?>, List<?>> copy = new LinkedHashMap<>(map);
        copy.remove(ApplicationInit.class);
        return copy;
    }

    public Iterable<ApplicationInit> getApplicationInit() {
        // The list that getMap leaves out; it is empty when no module implements ApplicationInit.
        return mapGet(ApplicationInit.class);
    }
}
