/*
 * Scans the object's public methods once, including inherited ones, for @SyLifecycle. Each invoke
 * then calls, through Reflect, the methods whose annotation matches the given SyLifeType.
 */
package com.torritor.sy.sdk.core.utils.lifecycle;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.sdk.core.utils.Reflect;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The {@link SyLifecycle} methods of one object.
 */
public class Lifecycle {
    public static final String TAG = "sy-lifecycle";

    private final Object target;
    private final List<Method> methods = new ArrayList<>();

    public Lifecycle(Object target) {
        this.target = target;
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SyLifecycle.class)) {
                methods.add(method);
            }
        }
    }

    /**
     * True when at least one annotated method was found.
     */
    public boolean isInvoke() {
        return !methods.isEmpty();
    }

    /**
     * Calls each method annotated with type, passing the activity when it takes one argument.
     */
    public void invoke(SyLifeType type, Activity activity) {
        // getMethods returns methods in no set order, so several methods for one type run in no
        // fixed order.
        for (Method method : methods) {
            if (method.getAnnotation(SyLifecycle.class).value() != type) continue;
            Log.d(TAG, type + " -> " + target.getClass().getSimpleName() + "." + method.getName());
            // A one-parameter method receives the activity; any other method gets an empty
            // argument array.
            Object[] args = method.getParameterTypes().length == 1 ? new Object[]{activity} : new Object[0];
            Reflect.invoke(method, args, target);
        }
    }
}
