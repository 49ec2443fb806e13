/*
 * Reflective call helpers: invokeThrow unwraps target exceptions, invoke turns any failure into a
 * logged null.
 */
package com.torritor.sy.sdk.core.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflect {
    public static final String TAG = "sy-reflect";

    /**
     * Any failure is logged and null is returned.
     */
    public static Object invoke(Method method, Object[] args, Object target) {
        try {
            return invokeThrow(method, args, target);
        } catch (Throwable e) {
            // Errors are caught too, so a null result may mean failure, a null return or a void
            // method.
            Log.e(TAG, "invoke " + method.getName() + " error", e);
            return null;
        }
    }

    /**
     * Rethrows what the invoked method threw, not its InvocationTargetException wrapper.
     */
    public static Object invokeThrow(Method method, Object[] args, Object target) throws Throwable {
        try {
            // Lets non-public methods be called; set again on every call.
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // A wrapper with no cause is rethrown itself; IllegalAccessException and
            // IllegalArgumentException pass through unchanged.
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
