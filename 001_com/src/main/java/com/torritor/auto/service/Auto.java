/*
 * Builds java.lang.reflect.Proxy instances of an interface in three ways: with a caller's handler,
 * as an empty implementation, or through ProxyBuilder. objectMethod and defaultValue are shared
 * with ProxyBuilder, so every proxy answers equals, hashCode, toString and empty return values in
 * the same way.
 */
package com.torritor.auto.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Only static helpers; the private constructor blocks instances.
 */
public final class Auto {

    private Auto() {
    }

    /**
     * A proxy of type whose every call goes to handler.
     */
    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // Proxy accepts only interfaces; a class type makes newProxyInstance throw
        // IllegalArgumentException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /**
     * An empty implementation of type: every call does nothing and returns the default value of
     * its return type.
     */
    public static <T> T proxy(Class<T> type) {
        return proxy(type, (proxy, method, args) -> {
            Object value = objectMethod(proxy, method, args, type.getName());
            return value != null ? value : defaultValue(method.getReturnType());
        });
    }

    public static <T> ProxyBuilder<T> proxyBuilder(Class<T> type) {
        return new ProxyBuilder<>(type);
    }

    /**
     * Answers equals/hashCode/toString for a proxy; null for any other method.
     */
    static Object objectMethod(Object proxy, Method method, Object[] args, String name) {
        if (method.getDeclaringClass() != Object.class) {
            return null;
        }
        switch (method.getName()) {
            case "equals":
                // Equality is by identity: a proxy equals only itself.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                // Proxy forwards only equals, hashCode and toString from Object, so this branch
                // answers toString, for example "com.example.Api@1a2b".
                return name + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
    }

    static Object defaultValue(Class<?> type) {
        // Void and reference types get null. Primitive types need a boxed zero, because returning
        // null for a primitive return type makes the proxy throw NullPointerException.
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        // Only int reaches this line, and it returns a boxed Integer 0.
        return 0;
    }
}
