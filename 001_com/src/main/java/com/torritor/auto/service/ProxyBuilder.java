/*
 * Collects objects per interface and builds one proxy of T that passes each call on to them. The
 * registrations and the ThrowListener are read at call time, not copied at build, so objects
 * registered after build() are still reached. Object methods are answered by Auto.objectMethod
 * before any target lookup, and the targets' exceptions are unwrapped so callers see the original
 * ones.
 */
package com.torritor.auto.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds a proxy of T that hands each call to the objects registered under the interface declaring
 * the method (all of them, in registration order; the first non-null result is returned). With none
 * there, objects registered under another interface that implement the declaring interface, or
 * that have a public method of the same signature, are used. A call nobody can take is reported
 * to the ThrowListener and returns the default value.
 */
public class ProxyBuilder<T> {

    public interface ThrowListener {
        void exception(AutoException exception);
    }

    private final Class<T> type;
    /**
     * Keyed by the interface given to register, not by the object's class. Each list keeps
     * registration order and skips objects equal to one already present.
     */
    private final Map<Class<?>, List<Object>> registered = new ConcurrentHashMap<>();
    /**
     * Read at call time, so setting it after build still affects proxies already built.
     */
    private ThrowListener throwListener;

    ProxyBuilder(Class<T> type) {
        this.type = type;
    }

    public ProxyBuilder<T> registerThrowListener(ThrowListener throwListener) {
        this.throwListener = throwListener;
        return this;
    }

    public <X, V extends X> ProxyBuilder<T> register(Class<X> inter, V obj) {
        // A null object is ignored silently, and the builder still returns itself.
        if (obj != null) {
            List<Object> list = registered.get(inter);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                registered.put(inter, list);
            }
            if (!list.contains(obj)) {
                list.add(obj);
            }
        }
        return this;
    }

    public T build() {
        return Auto.proxy(type, (proxy, method, args) -> {
            Object value = Auto.objectMethod(proxy, method, args, type.getName());
            if (value != null) {
                return value;
            }
            List<Object> targets = targets(method);
            if (targets.isEmpty()) {
                if (throwListener != null) {
                    // Example: for proxy type Game and method login declared in com.example.Login,
                    // the message is "Game.login (com.example.Login)". The call then returns zero,
                    // false or null.
                    throwListener.exception(new AutoException(type.getSimpleName() + "." + method.getName()
                            + " (" + method.getDeclaringClass().getName() + ")"));
                }
                return Auto.defaultValue(method.getReturnType());
            }
            Object result = null;
            for (Object target : targets) {
                Object r;
                try {
                    Method m = method;
                    if (!method.getDeclaringClass().isInstance(target)) {
                        // This target was matched only by signature, so the method is looked up on
                        // the target's own class. getMethod finds public methods only, and
                        // setAccessible lets a public method of a non-public class be invoked.
                        m = target.getClass().getMethod(method.getName(), method.getParameterTypes());
                        m.setAccessible(true);
                    }
                    r = m.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the target's own exception and skips the remaining targets. A
                    // checked exception that the interface does not declare reaches the caller as
                    // UndeclaredThrowableException.
                    throw e.getCause();
                }
                // All targets run, but only the first non-null result is kept: results null, "x",
                // "y" return "x".
                if (result == null) {
                    result = r;
                }
            }
            return result != null ? result : Auto.defaultValue(method.getReturnType());
        });
    }

    private List<Object> targets(Method method) {
        Class<?> declaring = method.getDeclaringClass();
        List<Object> list = registered.get(declaring);
        if (list != null && !list.isEmpty()) {
            // The live registered list is returned, not a copy.
            return list;
        }
        List<Object> found = new ArrayList<>();
        // values() of a ConcurrentHashMap has no fixed order, so fallback targets taken from
        // different interfaces may come in any order.
        for (List<Object> objects : registered.values()) {
            for (Object o : objects) {
                if (!found.contains(o) && declaring.isInstance(o)) {
                    found.add(o);
                }
            }
        }
        if (found.isEmpty()) {
            for (List<Object> objects : registered.values()) {
                for (Object o : objects) {
                    try {
                        o.getClass().getMethod(method.getName(), method.getParameterTypes());
                        if (!found.contains(o)) {
                            found.add(o);
                        }
                    } catch (NoSuchMethodException ignored) {
                    }
                }
            }
        }
        return found;
    }
}
