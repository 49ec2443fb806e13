/*
 * Runs manual checks against SafeProxyUtils and reports each outcome only through Log, returning
 * nothing to the caller. runAllTests runs the RxJava repackaging check, then the basic proxy test,
 * then the wrapper test. The last two reset the SafeProxyUtils statistics first, so the counts
 * each one logs cover only that test. The wrapper test changes the global safe-wrapper flag and
 * finally puts back the value it read at the start.
 */
package com.torritor.sy.sdk.core.utils;

import android.util.Log;

/**
 * 代理测试工具类
 * 用于测试SafeProxyUtils的功能是否正常
 */
public class ProxyTestUtil {
    
    private static final String TAG = "sy-ProxyTestUtil";
    
    // 测试接口，用于验证代理创建
    public interface TestInterface {
        /**
         * This is the only method the tests call on their proxies, and each test handler answers
         * it with a fixed string.
         */
        String testMethod();
    }
    
    /**
     * 测试RxJava重新打包问题检测
     */
    public static void testRxJavaRepackageDetection() {
        Log.i(TAG, "=== 开始RxJava重新打包问题检测 ===");
        
        // The result only selects which log lines follow; nothing else depends on it.
        boolean hasIssue = SafeProxyUtils.checkRxJavaRepackageIssue();
        Log.i(TAG, "RxJava重新打包检测结果: " + hasIssue);
        
        if (hasIssue) {
            Log.w(TAG, "检测到RxJava重新打包问题！这可能导致代理创建失败");
            Log.w(TAG, "建议使用SafeProxyUtils进行代理创建");
        } else {
            Log.i(TAG, "未检测到RxJava重新打包问题");
        }
        
        // 输出统计信息
        Log.i(TAG, "当前代理统计: " + SafeProxyUtils.getProxyStats());
        Log.i(TAG, "=== RxJava重新打包问题检测完成 ===");
    }
    
    /**
     * 测试SafeProxyUtils基本功能
     */
    public static void testSafeProxyBasicFunction() {
        Log.i(TAG, "=== 开始SafeProxyUtils基本功能测试 ===");
        
        // 重置统计
        SafeProxyUtils.resetStats();
        
        // 创建测试代理
        TestInterface testProxy = SafeProxyUtils.createProxy(TestInterface.class, 
            (proxy, method, args) -> {
                // The handler ignores which method was called and its arguments, so every call
                // returns the same string.
                Log.d(TAG, "测试代理方法调用: " + method.getName());
                return "测试返回值";
            });
        
        // A null result is treated as a failed creation, and the call step is skipped.
        if (testProxy != null) {
            Log.i(TAG, "SafeProxyUtils代理创建成功");
            
            // 测试调用
            try {
                String result = testProxy.testMethod();
                Log.i(TAG, "代理方法调用结果: " + result);
            } catch (Exception e) {
                Log.e(TAG, "代理方法调用失败: " + e.getMessage(), e);
            }
        } else {
            Log.e(TAG, "SafeProxyUtils代理创建失败");
        }
        
        // 输出统计信息
        Log.i(TAG, "测试完成，代理统计: " + SafeProxyUtils.getProxyStats());
        Log.i(TAG, "=== SafeProxyUtils基本功能测试完成 ===");
    }
    
    /**
     * 测试安全包装器功能
     */
    public static void testSafeWrapperFunction() {
        Log.i(TAG, "=== 开始安全包装器功能测试 ===");
        
        // 重置统计
        SafeProxyUtils.resetStats();
        
        // 检查安全包装器状态
        boolean wrapperEnabled = SafeProxyUtils.isSafeWrapperEnabled();
        // The current value is saved here so it can be restored after both sub-tests have toggled
        // it.
        Log.i(TAG, "当前安全包装器状态: " + (wrapperEnabled ? "启用" : "禁用"));
        
        // 测试启用安全包装器时的代理创建
        SafeProxyUtils.setEnableSafeWrapper(true);
        
        TestInterface wrappedProxy = SafeProxyUtils.createProxy(TestInterface.class,
            (proxy, method, args) -> {
                Log.d(TAG, "安全包装器测试代理调用: " + method.getName());
                return "安全包装器测试成功";
            });
        
        // Unlike the basic test, a null proxy here logs nothing, so a failed creation shows only
        // as a missing result line.
        if (wrappedProxy != null) {
            Log.i(TAG, "安全包装器代理创建成功");
            try {
                String result = wrappedProxy.testMethod();
                Log.i(TAG, "安全包装器代理调用结果: " + result);
            } catch (Exception e) {
                Log.e(TAG, "安全包装器代理调用失败: " + e.getMessage(), e);
            }
        }
        
        // 测试禁用安全包装器时的代理创建
        SafeProxyUtils.setEnableSafeWrapper(false);
        
        // Created while the flag is false, so the two result lines logged by this test come from
        // the two flag settings.
        TestInterface unwrappedProxy = SafeProxyUtils.createProxy(TestInterface.class,
            (proxy, method, args) -> {
                Log.d(TAG, "禁用包装器测试代理调用: " + method.getName());
                return "禁用包装器测试成功";
            });
        
        if (unwrappedProxy != null) {
            Log.i(TAG, "禁用包装器代理创建成功");
            try {
                String result = unwrappedProxy.testMethod();
                Log.i(TAG, "禁用包装器代理调用结果: " + result);
            } catch (Exception e) {
                Log.e(TAG, "禁用包装器代理调用失败: " + e.getMessage(), e);
            }
        }
        
        // 恢复原始状态
        SafeProxyUtils.setEnableSafeWrapper(wrapperEnabled);
        
        // 输出详细统计信息
        SafeProxyUtils.logDetailedStats();
        Log.i(TAG, "=== 安全包装器功能测试完成 ===");
    }
    
    /**
     * 运行所有测试
     */
    public static void runAllTests() {
        Log.i(TAG, "=== 开始代理修复方案测试 ===");
        
        // Order matters only for the statistics: this check logs the counts without resetting
        // them, while the next two tests reset them first.
        testRxJavaRepackageDetection();
        
        testSafeProxyBasicFunction();
        
        testSafeWrapperFunction();
        
        Log.i(TAG, "=== 代理修复方案测试完成 ===");
    }
}
