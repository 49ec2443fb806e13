/*
 * Builds two InvocationHandler instances that do no real work. Each logs the called method's name
 * at warn level and answers with a default chosen from the method's declared return type. The
 * SyUtil handler covers boolean, int, long, String and void. The SyEvent handler covers only
 * boolean and void, so for it every other type, String included, yields null. Each call to a
 * factory method creates a new, stateless handler.
 */
package com.torritor.sy.sdk.core.utils;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 空代理工厂类
 * 用于统一创建空代理处理器
 */
public class EmptyProxyFactory {
    
    private static final String TAG = "sy-EmptyProxyFactory";
    
    /**
     * 创建空的SyUtil方法处理器
     * @return InvocationHandler
     */
    public static InvocationHandler createEmptySyUtilHandler() {
        return new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                String methodName = method.getName();
                // Primitive and wrapper forms are compared separately because getReturnType
                // reports int.class for an int method and Integer.class for an Integer one.
                Class<?> returnType = method.getReturnType();
                Log.w(TAG, "createEmptySyUtilHandler 调用空SyUtil方法: " + methodName);
                
                // 根据返回类型返回相应的默认值
                if (returnType == boolean.class || returnType == Boolean.class) {
                    return false; // 默认禁用
                } else if (returnType == int.class || returnType == Integer.class) {
                    return 0; // 默认返回0
                } else if (returnType == long.class || returnType == Long.class) {
                    return 0L; // 默认返回0
                } else if (returnType == String.class) {
                    return ""; // 默认返回空字符串
                } else if (returnType == void.class || returnType == Void.class) {
                    return null; // void方法
                } else {
                    // Any other type, such as double or a custom class, falls through to here and
                    // gets null after a second warning that names the type.
                    Log.w(TAG, "createEmptySyUtilHandler 返回null for方法: " + methodName + ", 返回类型: " + returnType.getSimpleName());
                    return null;
                }
            }
        };
    }
    
    /**
     * 创建空的SyEvent方法处理器
     * @return InvocationHandler
     */
    public static InvocationHandler createEmptySyEventHandler() {
        return new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                String methodName = method.getName();
                Class<?> returnType = method.getReturnType();
                Log.w(TAG, "createEmptySyEventHandler 调用空SyEvent方法: " + methodName);
                
                // 根据返回类型返回相应的默认值
                if (returnType == boolean.class || returnType == Boolean.class) {
                    return false; // 默认禁用
                } else if (returnType == void.class || returnType == Void.class) {
                    return null; // void方法
                } else {
                    // Unlike the SyUtil handler, a method returning int or String also lands here
                    // and receives null.
                    Log.w(TAG, "createEmptySyEventHandler 返回null for事件方法: " + methodName + ", 返回类型: " + returnType.getSimpleName());
                    return null;
                }
            }
        };
    }
}
