/*
 * Dynamic-proxy handler that forwards every call on the proxy to the wrapped CPS instance through
 * the same Method.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import com.torritor.sy.sdk.core.plugin.CpsFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 将调用转交给 CPS 插件实例
 */
public class CpsInvocationHandler implements InvocationHandler {

    private final CpsFactory base;

    public CpsInvocationHandler(CpsFactory base) {
        this.base = base;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // args is null for no-argument methods, which Method.invoke accepts as an empty list.
            return method.invoke(base, args);
        } catch (InvocationTargetException e) {
            // Callers of the proxy see the plugin's own exception, not the reflection wrapper.
            throw e.getTargetException();
        }
    }
}
