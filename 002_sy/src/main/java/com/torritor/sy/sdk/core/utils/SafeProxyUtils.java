/*
 * Creates java.lang.reflect proxies for a single interface after checking the arguments, and by
 * default wraps the given handler in a delegate that logs each call, its duration and any failure.
 * createProxy validates its input, optionally wraps the handler, picks a class loader and calls
 * Proxy.newProxyInstance. It records every outcome in three static atomic counters, which
 * getProxyStats, logDetailedStats and resetStats read or clear. The wrapper switch is one shared
 * static flag read on every createProxy call, and checkRxJavaRepackageIssue separately probes the
 * classpath for four fixed class names.
 */
package com.torritor.sy.sdk.core.utils;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 安全的代理创建工具类
 * 
 * 解决RxJava重新打包导致的类型混淆问题，提供安全的Proxy.newProxyInstance包装。
 * 当检测到InvocationHandler类型不匹配时，会提供详细的错误信息和备用方案。
 */
public class SafeProxyUtils {
    
    private static final String TAG = "sy-SafeProxyUtils";
    
    // 代理创建统计
    private static final AtomicInteger proxySuccessCount = new AtomicInteger(0);
    /**
     * Counts validation rejections and caught exceptions alike, so it also rises when createProxy
     * returns the caller's fallback.
     */
    private static final AtomicInteger proxyFailureCount = new AtomicInteger(0);
    /**
     * Rises once per proxy whose handler was wrapped, so it can be at most the success count plus
     * any failures that happened after wrapping.
     */
    private static final AtomicInteger safeWrapperAppliedCount = new AtomicInteger(0);
    
    // 安全包装器开关
    private static volatile boolean enableSafeWrapper = true;
    
    /**
     * 设置是否启用安全包装器
     * @param enable true启用，false禁用
     */
    public static void setEnableSafeWrapper(boolean enable) {
        // The flag is volatile, so later createProxy calls on any thread see the change; proxies
        // already created keep whichever handler they were built with.
        enableSafeWrapper = enable;
        Log.i(TAG, "SafeWrapper " + (enable ? "已启用" : "已禁用"));
    }
    
    /**
     * 检查安全包装器是否启用
     * @return true表示启用
     */
    public static boolean isSafeWrapperEnabled() {
        return enableSafeWrapper;
    }
    
    /**
     * 安全地创建动态代理
     * 
     * @param <T> 代理接口类型
     * @param iface 接口类
     * @param handler InvocationHandler实例
     * @return 代理实例，如果创建失败则返回null
     */
    public static <T> T createProxy(Class<T> iface, InvocationHandler handler) {
        // Delegates with a null fallback, so every failure path of the three-argument overload
        // returns null here.
        return createProxy(iface, handler, null);
    }
    
    /**
     * 安全地创建动态代理，带备用方案
     * 
     * @param <T> 代理接口类型
     * @param iface 接口类
     * @param handler InvocationHandler实例
     * @param fallback 创建失败时返回的备用实例
     * @return 代理实例，如果创建失败则返回备用实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T createProxy(Class<T> iface, InvocationHandler handler, T fallback) {
        // Never throws: every failure adds one to the failure count and returns fallback,
        // which is null for the two-argument overload.
        try {
            // 1. 基本参数验证
            if (iface == null) {
                Log.e(TAG, "接口类不能为null");
                proxyFailureCount.incrementAndGet();
                return fallback;
            }
            
            // Proxy.newProxyInstance accepts only interfaces; for example, String.class is
            // rejected here, the failure count rises by one and the fallback is returned.
            if (!iface.isInterface()) {
                Log.e(TAG, "提供的类不是接口: " + iface.getName());
                proxyFailureCount.incrementAndGet();
                return fallback;
            }
            
            if (handler == null) {
                Log.e(TAG, "InvocationHandler不能为null");
                proxyFailureCount.incrementAndGet();
                return fallback;
            }
            
            // 2. 检查InvocationHandler类型是否正确
            if (!(handler instanceof InvocationHandler)) {
                Log.e(TAG, "提供的handler不是InvocationHandler类型: " + handler.getClass().getName());
                Log.e(TAG, "这可能是RxJava重新打包导致的类型混淆问题！");
                proxyFailureCount.incrementAndGet();
                return fallback;
            }
            
            // 3. 如果启用安全包装器，则包装InvocationHandler
            InvocationHandler effectiveHandler = handler;
            // Wrapping happens before the proxy exists, so if newProxyInstance later fails, the
            // wrapper count has already risen even though no proxy was produced.
            if (enableSafeWrapper) {
                try {
                    // With a non-null handler this always returns a new wrapper, so the fallback
                    // to the unwrapped handler in the catch is reached only if construction
                    // throws.
                    effectiveHandler = createSafeHandler(handler);
                    safeWrapperAppliedCount.incrementAndGet();
                    Log.d(TAG, "已应用安全包装器: " + iface.getSimpleName());
                } catch (Exception e) {
                    Log.w(TAG, "安全包装器应用失败，使用原始handler: " + e.getMessage());
                    effectiveHandler = handler;
                }
            }
            
            // 4. 检查是否存在类型混淆风险
            String handlerClassName = handler.getClass().getName();
            // Matching is by plain substring and only produces a warning, so a class such as
            // com.example.ObservableList also matches through "Observable" while proxy creation
            // goes ahead.
            if (isRxJavaRelatedClass(handlerClassName)) {
                Log.w(TAG, "检测到可能的RxJava类型混淆风险: " + handlerClassName);
            }
            
            // 5. 记录代理创建信息
            Log.d(TAG, "创建代理: 接口=" + iface.getSimpleName() + 
                  ", 处理器=" + handler.getClass().getSimpleName());
            
            // 6. 创建代理
            ClassLoader classLoader = iface.getClassLoader();
            // A null loader is replaced with the system loader so that newProxyInstance always
            // receives a concrete loader for the generated class.
            if (classLoader == null) {
                classLoader = ClassLoader.getSystemClassLoader();
            }
            
            // The cast is unchecked but holds, because the proxy implements exactly the one
            // interface passed as iface.
            T proxy = (T) Proxy.newProxyInstance(
                classLoader,
                new Class[]{iface},
                effectiveHandler
            );
            
            // Reached only when newProxyInstance returns; for example, createProxy(Runnable.class,
            // h) with wrapping enabled adds one to both the wrapper count and the success count.
            proxySuccessCount.incrementAndGet();
            Log.d(TAG, "代理创建成功: " + iface.getSimpleName());
            return proxy;
            
        } catch (IllegalArgumentException e) {
            // newProxyInstance reports problems such as a mismatched loader or a non-public
            // interface as IllegalArgumentException. The message is then tested for RxJava-style
            // names purely to add extra log lines, and the result is the same fallback either way.
            Log.e(TAG, "代理创建失败 - 参数错误: " + e.getMessage(), e);
            
            // 特别处理InvocationHandler类型不匹配的错误
            if (e.getMessage() != null && 
                (e.getMessage().contains("InvocationHandler") || 
                 isRxJavaTypeConfusionError(e.getMessage()))) {
                Log.e(TAG, "检测到RxJava重新打包导致的类型混淆问题！");
                Log.e(TAG, "建议解决方案：1) 更新依赖版本 2) 排除重新打包的RxJava 3) 使用标准RxJava");
            }
            
            proxyFailureCount.incrementAndGet();
            return fallback;
        } catch (Exception e) {
            // Catches any other exception, for example a SecurityException from the proxy
            // machinery, and treats it like the other failures.
            Log.e(TAG, "代理创建失败 - 未知错误: " + e.getMessage(), e);
            proxyFailureCount.incrementAndGet();
            return fallback;
        } catch (Throwable t) {
            // Catching Throwable also absorbs Errors such as a linkage failure, which keeps the
            // promise that createProxy never throws.
            Log.e(TAG, "代理创建失败 - 严重错误: " + t.getMessage(), t);
            proxyFailureCount.incrementAndGet();
            return fallback;
        }
    }
    
    /**
     * 创建安全的InvocationHandler包装器
     * 
     * 调用失败时记录详细的错误信息，并原样抛出异常
     * 
     * @param original 原始的InvocationHandler
     * @return 包装后的InvocationHandler
     */
    public static InvocationHandler createSafeHandler(InvocationHandler original) {
        // Returning null rather than throwing lets callers pass the result straight through;
        // createProxy never reaches this branch because it rejects a null handler earlier.
        if (original == null) {
            return null;
        }
        
        return new SafeInvocationHandler(original);
    }
    
    /**
     * 安全的InvocationHandler包装实现
     */
    private static class SafeInvocationHandler implements InvocationHandler {
        private final InvocationHandler delegate;
        private final String handlerName;
        
        public SafeInvocationHandler(InvocationHandler delegate) {
            this.delegate = delegate;
            // Captured once at construction so each logged call reuses the delegate's simple name
            // instead of computing it again.
            this.handlerName = delegate.getClass().getSimpleName();
        }
        
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            // Wall-clock milliseconds, so calls shorter than the clock resolution log a duration
            // of 0ms.
            long startTime = System.currentTimeMillis();
            
            try {
                // 记录方法调用（仅在DEBUG日志级别可用时）
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, String.format("代理调用开始: %s.%s() [处理器: %s]", 
                        method.getDeclaringClass().getSimpleName(), methodName, handlerName));
                }
                
                // 调用原始处理器
                Object result = delegate.invoke(proxy, method, args);
                
                // 记录调用时间
                long duration = System.currentTimeMillis() - startTime;
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, String.format("代理调用成功: %s.%s() [耗时: %dms]", 
                        method.getDeclaringClass().getSimpleName(), methodName, duration));
                }
                
                return result;
                
            } catch (Throwable t) {
                // 记录异常信息（保留原始堆栈跟踪）
                long duration = System.currentTimeMillis() - startTime;
                // Failures are logged at error level whatever the debug setting. The same
                // Throwable is then rethrown unchanged, so the Proxy machinery treats it exactly
                // as if the delegate had thrown it directly.
                Log.e(TAG, String.format("代理调用失败: %s.%s() [处理器: %s, 耗时: %dms] - %s", 
                    method.getDeclaringClass().getSimpleName(), methodName, handlerName, duration, t.getMessage()), t);
                
                // 重新抛出原始异常，保持契约（不进行任何包装）
                throw t;
            }
        }
    }
    
    /**
     * 检查是否是RxJava相关的类
     * 
     * @param className 类名
     * @return true表示可能是RxJava相关类
     */
    private static boolean isRxJavaRelatedClass(String className) {
        // 检查是否包含RxJava的关键词
        return className.contains("reactivex") || 
               className.contains("Observable") ||
               className.contains("BlockingHelper") ||
               className.contains("ObservableTimer") ||
               className.contains("SingleFromCallable") ||
               className.contains("ConsumerSingleObserver") ||
               className.contains("SingleSubscribeOn") ||
               className.contains("SingleFlatMap") ||
               className.contains("ScheduledRunnable");
    }
    
    /**
     * 检查是否是RxJava类型混淆错误
     * 
     * @param errorMessage 错误消息
     * @return true表示可能是RxJava类型混淆错误
     */
    private static boolean isRxJavaTypeConfusionError(String errorMessage) {
        // Unlike isRxJavaRelatedClass, this matches against exception text rather than a class
        // name, and it adds package-prefix checks for the relocated package.
        return errorMessage.contains("BlockingHelper") ||
               errorMessage.contains("ObservableTimer") ||
               errorMessage.contains("SingleFromCallable") ||
               errorMessage.contains("ConsumerSingleObserver") ||
               errorMessage.contains("com.solmeren.io.reactivex") ||
               errorMessage.contains("reactivex.rxjava3.internal");
    }
    
    /**
     * 获取代理创建统计信息
     * 
     * @return 统计信息字符串
     */
    public static String getProxyStats() {
        // The three counters are read one after another, not as one snapshot, so a concurrent
        // createProxy call can make the figures briefly disagree.
        return String.format("代理创建统计: 成功=%d, 失败=%d, 安全包装=%d",
                proxySuccessCount.get(), proxyFailureCount.get(), safeWrapperAppliedCount.get());
    }
    
    /**
     * 重置统计信息
     */
    public static void resetStats() {
        // Clears only the counters; the wrapper flag is left as it is.
        proxySuccessCount.set(0);
        proxyFailureCount.set(0);
        safeWrapperAppliedCount.set(0);
    }
    
    /**
     * 检查RxJava类型混淆问题
     * 
     * 检查是否存在重新打包的RxJava类
     * 
     * @return true表示检测到潜在问题
     */
    public static boolean checkRxJavaRepackageIssue() {
        // Fully qualified names under the relocated package, each looked up with the default
        // loader of this class.
        String[] problematicClasses = {
            "com.solmeren.io.reactivex.rxjava3.internal.util.BlockingHelper",
            "com.solmeren.io.reactivex.rxjava3.internal.operators.observable.ObservableTimer",
            "com.solmeren.io.reactivex.rxjava3.internal.operators.single.SingleFromCallable",
            "com.solmeren.io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver"
        };
        
        boolean hasIssue = false;
        
        Log.d(TAG, "开始检测RxJava重新打包问题...");
        
        // The loop does not stop at the first hit, so every class that is present gets its own
        // warning line.
        for (String className : problematicClasses) {
            try {
                // Class.forName with one argument also initializes the class, so a successful
                // probe runs its static initializers.
                Class.forName(className);
                Log.w(TAG, "检测到重新打包的RxJava类: " + className);
                hasIssue = true;
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "未发现问题类: " + className);
            }
        }
        
        if (hasIssue) {
            Log.w(TAG, "⚠️ 检测到RxJava重新打包问题 (com.solmeren.io.reactivex)");
            Log.w(TAG, "这可能导致Auto.proxy()时发生类型混淆，建议使用SafeProxyUtils");
        } else {
            Log.d(TAG, "✅ 未检测到RxJava重新打包问题");
        }
        
        // True if at least one of the four names resolved; only ClassNotFoundException counts as
        // absent, and other errors from the lookup are not caught here.
        return hasIssue;
    }
    
    /**
     * 打印详细的统计信息
     */
    public static void logDetailedStats() {
        // Writes the same three counters as getProxyStats at info level, plus the current state of
        // the wrapper flag.
        Log.i(TAG, "=== SafeProxyUtils 统计信息 ===");
        Log.i(TAG, "代理创建成功: " + proxySuccessCount.get());
        Log.i(TAG, "代理创建失败: " + proxyFailureCount.get());
        Log.i(TAG, "安全包装应用: " + safeWrapperAppliedCount.get());
        Log.i(TAG, "安全包装启用: " + (enableSafeWrapper ? "是" : "否"));
        Log.i(TAG, "==============================");
    }
}
