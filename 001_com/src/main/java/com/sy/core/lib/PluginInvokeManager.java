/*
 * Loads a plugin's dex code and then drives the plugin's launcher class through reflection.
 * loadPlugin lets one worker run at a time under LOAD_STATE_LOCK and queues the listeners of any
 * other callers. The worker first runs doLoadUnderLock on an RxJava io thread inside a file lock.
 * After the lock is released, finalizeLoadAfterLockRelease calls launch. The outcome is settled by
 * notifyLoadSuccess or notifyLoadFailure, which empty the listener queue onto the main thread and
 * wake loadPluginBlocking waiters. SDK init goes through doInitSdkInternal, which runs one init at
 * a time with at most one retry. Activity event forwards reach the plugin only after isLoadPlugin
 * is true, and repeated load faults are counted in shared preferences.
 */
package com.sy.core.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.plugin.sy.base.LaunchParameter;
import com.plugin.sy.base.PluginConstant;
import com.plugin.sy.base.core.model.SyInitConfig;
import com.plugin.sy.base.res.PluginEntry;
import com.plugin.sy.base.utils.MainThreadDispatcher;
import com.solmeren.io.reactivex.rxjava3.core.Single;
import com.solmeren.io.reactivex.rxjava3.schedulers.Schedulers;
import com.sy.core.lib.ext.DexMerger;
import com.sy.core.lib.ext.SDKCore;
import com.sy.core.lib.listener.OnPluginLoadListener;
import com.sy.core.lib.res.ResHelper;
import com.sy.core.lib.utils.SpUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 插件 ClassLoader 反射调用门面。
 *
 * 本类的职责是 **加载插件 dex 并与其中的 PluginLauncher 进行反射交互**：
 * <ul>
 *   <li>{@link #initPluginSdk} 用 {@link #isInitSDK} 做幂等保护;</li>
 *   <li>{@link #loadPlugin} / {@link #loadPluginBlocking} 分别以异步 / 阻塞方式加载插件;</li>
 *   <li>{@link #onActivityResult} / {@link #onConfigurationChanged} 等事件回调直接转发,
 *       调用方发完即返回, 不等待插件处理完成 —— 这类转发无锁。</li>
 * </ul>
 *
 * 并发约定：
 * <ul>
 *   <li>{@code LOAD_STATE_LOCK} 保护的状态变量读写在锁内进行;</li>
 *   <li>{@link #doReflectInitSdk} 在 {@link #LOAD_STATE_LOCK} 外执行, 避免持锁反射/回调;</li>
 *   <li>init 中途有新调用进入且本次 attempt 失败 → 自动重试一次;
 *       成功后**不会自动 re-initSdk 用新配置**。</li>
 * </ul>
 */
public class PluginInvokeManager {

    /**
     * Fully qualified launcher class name. DexMerger receives it, and every reflective call here
     * targets a static method on this class.
     */
    private static final String PLUGIN_NAME = "com.torritor.sy.hotfix.PluginLauncher";

    /** blocking 调用 await 的最大等待时长。 */
    private static final long BLOCKING_LOAD_WAIT_TIMEOUT_MS = 10_000L;

    /**
     * Method names looked up on the launcher class. Each call site supplies the parameter types,
     * so a signature mismatch in the plugin surfaces as NoSuchMethodException.
     */
    private static final String PLUGIN_METHOD_ON_REQUEST_PERMISSIONS_RESULT = "onRequestPermissionsResult";
    private static final String PLUGIN_METHOD_ON_ACTIVITY_RESULT = "onActivityResult";

    /**
     * invokePluginMethod logs that NoSuchMethodException and swallows it for these event forwards;
     * nothing is thrown to the caller.
     */
    private static final String PLUGIN_METHOD_ON_CONFIGURATION_CHANGED = "onConfigurationChanged";
    private static final String PLUGIN_METHOD_ON_NEW_INTENT = "onNewIntent";
    private static final String PLUGIN_METHOD_LAUNCH = "launch";
    private static final String PLUGIN_METHOD_INIT_SDK = "initSdk";

    /**
     * 单一全局锁；状态变量的读写 + listener 队列推进都在它内部。
     * 设计原则: 锁内只做状态读写, 不做反射 / 网络 / UI / 大块计算。
     */
    private static final Object LOAD_STATE_LOCK = new Object();

    /** 插件是否已加载成功。 */
    private static volatile boolean isLoadPlugin;
    /** 是否已存在 worker 跑 loadPlugin 的 under-lock 体。多次并发加载只允许一次 worker, 其他调用 join 队列。 */
    private static boolean isLoadingPlugin;

    /** 业务 SDK 初始化是否成功. 失败可重试, 成功后不再重置。 */
    private static volatile boolean isInitSDK;
    /** 业务 SDK 初始化是否正在进行（避免重入）. */
    private static boolean isInitializingSDK;

    /**
     * init 进行中又有调用进入时标记 true;
     * 当前 attempt 失败后据此再发起一次完整 reflect 重试。
     */
    private static boolean pendingRetry;

    /** 业务方通过 {@link #initPluginSdk} 传入的最新 SyInitConfig。 */
    private static volatile SyInitConfig pendingInitConfig;

    /**
     * Activity handed to the plugin's init. It is set only by initPluginSdk.
     * finalizeLoadAfterLockRelease calls initSdk only when this is non-null, so a business init
     * that arrives before the plugin finishes loading is replayed once launch succeeds.
     */
    private static volatile WeakReference<Activity> activityWeakReference;

    /** 插件 dex 中的 PluginLauncher 类反射句柄; 为 null 时按需重新加载. */
    private static volatile Class<?> clazzLauncher;

    /**
     * Listeners waiting on the current load attempt, guarded by LOAD_STATE_LOCK. loadPlugin adds
     * non-null listeners. The notify methods copy the list and clear it under the lock, so each
     * queued listener is called once for the attempt it joined.
     */
    private static final List<OnPluginLoadListener> pendingLoadListeners = new ArrayList<>();

    /**
     * Reads every flag under the lock so the log line shows one consistent state. Java monitors
     * are reentrant, so callers that already hold LOAD_STATE_LOCK (loadPlugin,
     * awaitLoadCompletion, doInitSdkInternal) can call it without deadlocking.
     */
    private static String buildLoadStateSnapshot() {
        synchronized (LOAD_STATE_LOCK) {
            return "isLoadPlugin=" + isLoadPlugin
                    + ", isLoadingPlugin=" + isLoadingPlugin
                    + ", isInitSDK=" + isInitSDK
                    + ", pendingListeners=" + pendingLoadListeners.size()
                    + ", hasClazzLauncher=" + (clazzLauncher != null);
        }
    }

    /**
     * Under the lock each call takes one of three paths. If the plugin is already loaded, success
     * is posted directly. If a worker is already running, the listener is queued and the call
     * returns. Otherwise this caller becomes the worker.
     */
    public static void loadPlugin(LaunchParameter parameter, OnPluginLoadListener listener) {
        LogUtils.dTag("sy-sdk-plugin", "开始加载插件(loadPlugin)--------入口--------");
        Log.e("sy-sdk-hotfix", "loadPlugin request stateBefore=" + buildLoadStateSnapshot());

        // Bad input fails fast without touching shared state or queuing the listener, so a running
        // worker is unaffected.
        if (parameter == null || parameter.getApplicationWeakReference() == null) {
            Log.e("sy-sdk-hotfix", "loadPlugin invalid parameter, parameter=" + parameter);
            postFailureToMain(listener, "插件加载参数无效");
            return;
        }
        // The application is held weakly and can be cleared before loading starts; that case fails
        // the same way as bad input.
        Application application = parameter.getApplicationWeakReference().get();
        if (application == null) {
            Log.e("sy-sdk-hotfix", "loadPlugin application has been released");
            postFailureToMain(listener, "Application 已释放");
            return;
        }

        boolean shouldRunWork;
        // In the join and worker cases the listener is queued before isLoadingPlugin is checked. A
        // caller that joins a running task is therefore notified by that task's notify call.
        synchronized (LOAD_STATE_LOCK) {
            if (isLoadPlugin) {
                Log.e("sy-sdk-hotfix", "loadPlugin ignored because already loaded, state="
                        + buildLoadStateSnapshot());
                shouldRunWork = false;
            } else {
                if (listener != null) {
                    pendingLoadListeners.add(listener);
                }
                if (isLoadingPlugin) {
                    LogUtils.dTag("sy-sdk-plugin", "开始加载插件(loadPlugin)--------已有加载任务进行中，复用结果");
                    Log.e("sy-sdk-hotfix", "loadPlugin joined existing task, state="
                            + buildLoadStateSnapshot());
                    return;
                }
                // This is the only place that sets the flag to true, and it is set before the lock
                // is released so concurrent callers join instead of starting a second worker. The
                // result and error handlers below clear it through notifyLoadSuccess or
                // notifyLoadFailure.
                isLoadingPlugin = true;
                shouldRunWork = true;
                Log.e("sy-sdk-hotfix", "loadPlugin enter worker, state="
                        + buildLoadStateSnapshot());
            }
        }
        // 已加载（锁内判定）: 立即回调 success, 不进 worker。
        if (!shouldRunWork) {
            // The listener was not queued on this path, so it gets its success callback directly.
            postSuccessToMain(listener);
            return;
        }

        // 文件锁内的加载在 IO 线程执行, 反射 launch 与回调在锁释放后进行。
        Single.fromCallable(() -> doLoadUnderLock(application, parameter))
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    // Both subscribe handlers run on the io thread because there is no observeOn.
                    // Reflection and the launch call therefore stay off the main thread. Listener
                    // callbacks are still posted to main by the notify methods.
                    Log.e("sy-sdk-hotfix", "loadPlugin under-lock result success="
                            + result.success + ", state=" + buildLoadStateSnapshot());
                    PluginHelper.logPluginSnapshot(application, "loadPlugin-after-runUnderFileLock");
                    // A failure is reported here only when reportType is non-null. For example, a
                    // plugin that is not ready locally returns a null reportType and is counted as
                    // a fault without being reported.
                    if (!result.success) {
                        if (result.reportType != null) {
                            PluginHelper.reportPluginLoadFailed(application, result.failMsg, result.reportType);
                        }
                        notifyLoadFailure(application, result.failMsg, result.countAsFault);
                    } else {
                        // Runs only after runUnderFileLock has returned, so the launch call cannot
                        // hold the file lock.
                        finalizeLoadAfterLockRelease(application, parameter);
                    }
                    // Called after both success and failure outcomes.
                    PluginHelper.requestPluginInfo(application);
                }, error -> {
                    Log.e("sy-sdk-hotfix", "loadPlugin 异常: " + error.getMessage(), error);
                    PluginHelper.logPluginSnapshot(application, "loadPlugin-onError");
                    // 文件锁超时既不上报也不计入失败阈值（避免锁竞争被误判为插件损坏）。
                    boolean isLockTimeout = error instanceof PluginLockTimeoutException;
                    if (!isLockTimeout) {
                        PluginHelper.reportPluginLoadFailed(application, Log.getStackTraceString(error), PluginConstant.VALUE_PLUGIN_LOAD_ERROR_REPORT_STATUS);
                    }
                    // A lock timeout passes countAsFault=false and uses its own message. Any other
                    // exception is counted toward the failure threshold.
                    notifyLoadFailure(application,
                            isLockTimeout ? "插件文件锁超时" : "插件加载异常", !isLockTimeout);
                    PluginHelper.requestPluginInfo(application);
                });
    }

    /**
     * 阻塞式加载：与 {@link #loadPlugin} 走同一条 worker，但用 {@code wait/notify} 阻塞到结果出。
     *
     * 会阻塞调用线程, 不应在主线程调用；等待时长由 {@link #BLOCKING_LOAD_WAIT_TIMEOUT_MS} 兜底。
     *
     * 等待期间, 调用方在 {@link #LOAD_STATE_LOCK} 上 {@code wait(...)};
     * worker 在推进 {@code isLoadingPlugin/isLoadPlugin} 状态后会 {@code notifyAll} 唤醒等待方。
     *
     * @return true=已加载成功（含幂等命中），false=失败/超时/中断/Application 已释放/参数无效
     */
    public static boolean loadPluginBlocking(LaunchParameter parameter, OnPluginLoadListener listener) {
        // Validates input the same way loadPlugin does. It returns false itself so that
        // awaitLoadCompletion is never entered for a request that never started.
        Log.e("sy-sdk-hotfix", "loadPluginBlocking request stateBefore=" + buildLoadStateSnapshot());
        if (parameter == null || parameter.getApplicationWeakReference() == null) {
            Log.e("sy-sdk-hotfix", "loadPluginBlocking invalid parameter, parameter=" + parameter);
            postFailureToMain(listener, "插件加载参数无效");
            return false;
        }
        Application application = parameter.getApplicationWeakReference().get();
        if (application == null) {
            Log.e("sy-sdk-hotfix", "loadPluginBlocking application has been released");
            postFailureToMain(listener, "Application 已释放");
            return false;
        }
        // 入队 listener + 触发 worker 推进（已加载则立即回调, 进行中则复用）。
        loadPlugin(parameter, listener);
        // If the plugin is already loaded, the wait loop is skipped and true is returned. If this
        // call joined an existing task, it waits on that task's outcome.
        return awaitLoadCompletion();
    }

    /**
     * 在 {@link #LOAD_STATE_LOCK} 上等待 worker 完成。
     *
     * 关键:
     * <ul>
     *   <li>截止时间用 {@link SystemClock#elapsedRealtime()}（不受系统时间调整影响）计算</li>
     *   <li>直到 worker 完成 OR 超时 OR 线程中断才返回</li>
     *   <li>虚假唤醒由循环 + 剩余超时机制兜底</li>
     * </ul>
     */
    private static boolean awaitLoadCompletion() {
        // The deadline is fixed once. For example, with elapsedRealtime at 50_000 the deadline is
        // 60_000. A wake-up at 57_500 that finds the task still running waits only the remaining
        // 2_500 ms.
        long deadline = SystemClock.elapsedRealtime() + BLOCKING_LOAD_WAIT_TIMEOUT_MS;
        synchronized (LOAD_STATE_LOCK) {
            Log.e("sy-sdk-hotfix", "loadPluginBlocking await task, state=" + buildLoadStateSnapshot());
            // Waits only while a worker is in flight and the plugin is not yet loaded. If a worker
            // already failed and cleared isLoadingPlugin, the method returns the current
            // isLoadPlugin (false) immediately.
            while (isLoadingPlugin && !isLoadPlugin) {
                long waitMs = deadline - SystemClock.elapsedRealtime();
                if (waitMs <= 0L) {
                    Log.e("sy-sdk-hotfix", "loadPluginBlocking wait timeout, state=" + buildLoadStateSnapshot());
                    // A timeout returns false but leaves the worker running. Its listener is still
                    // called later when the worker settles.
                    return false;
                }
                try {
                    // wait releases LOAD_STATE_LOCK, which lets the notify methods enter, update
                    // the flags and notifyAll. The loop then re-checks the flags.
                    LOAD_STATE_LOCK.wait(waitMs);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag that wait cleared, so callers further up can
                    // still see the interruption.
                    Thread.currentThread().interrupt();
                    Log.e("sy-sdk-hotfix", "loadPluginBlocking wait interrupted, state="
                            + buildLoadStateSnapshot(), ie);
                    return false;
                }
            }
            Log.e("sy-sdk-hotfix", "loadPluginBlocking task finished, state=" + buildLoadStateSnapshot());
            return isLoadPlugin;
        }
    }

    /**
     * worker 前半段: 在文件锁内执行 checkLocalPlugin + apk dex 解析 + dex 合并 + 资源初始化。
     * 整段在 {@link PluginHelper#runUnderFileLock} 内执行。
     *
     * 抛出的异常（如 {@link PluginLockTimeoutException}）
     * 由 {@link #loadPlugin} 的 onError 回调处理, 本方法不主动吞异常。
     */
    private static LoadCriticalResult doLoadUnderLock(Application application, LaunchParameter parameter) throws Exception {
        // The lambda's return value becomes the method result. Every check that fails returns a
        // LoadCriticalResult instead of throwing, so only unexpected errors reach the onError
        // handler.
        return PluginHelper.runUnderFileLock(application, () -> {
            // This holds only the local file check result; the shared isLoadPlugin state changes
            // only in notifyLoadSuccess.
            boolean isLocalPluginReady = PluginHelper.checkLocalPluginInternal(application);
            // A non-empty cancel status marks a requested rollback. Both keys are cleared before
            // readiness is checked, so the flag is consumed once whether or not the load then
            // succeeds.
            String cancelStatus = SpUtil.getSpValue(application, PluginConstant.SP_KEY_PLUGIN_CANCEL_LOAD_STATUS, "");
            boolean isCancelHotfix = !TextUtils.isEmpty(cancelStatus);
            if (isCancelHotfix) {
                SpUtil.setSpValue(application, PluginConstant.SP_KEY_PLUGIN_RECORD_ID, "");
                SpUtil.setSpValue(application, PluginConstant.SP_KEY_PLUGIN_CANCEL_LOAD_STATUS, "");
            }
            // Not ready locally: the result counts as a fault but carries a null reportType. The
            // only report on this path is the rollback one just above.
            if (!isLocalPluginReady) {
                if (isCancelHotfix) {
                    PluginHelper.reportPluginLoadFailed(application, "插件回滚异常", PluginConstant.VALUE_PLUGIN_CANCEL_FAILED_REPORT_STATUS);
                }
                return LoadCriticalResult.fail("插件加载失败", /* countAsFault */ true, null);
            }
            List<File> dexFiles = SdkPluginPath.getApkPluginDexList(application);
            Log.e("sy-sdk-hotfix", "checkLoadApk dexFiles.size=" + dexFiles.size());
            // An empty dex list is both counted and reported. Merging cannot proceed without
            // files.
            if (dexFiles.isEmpty()) {
                Log.e("sy-sdk-hotfix", "dex列表加载失败了, 原因不存在");
                LogUtils.dTag("sy-sdk-plugin",
                        "检查是否加载了插件(checkLoadApk->getApkPluginDexList)--------获取dex路径=errorMsg="
                                + "dex列表加载失败了, 原因不存在");
                return LoadCriticalResult.fail("dex列表加载失败了, 原因不存在", true, PluginConstant.VALUE_PLUGIN_LOAD_FAILED_REPORT_STATUS);
            }
            // A null or empty return from the merge means success. Any text is treated as the
            // failure message and passed through to listeners unchanged.
            String dexMergerErrorMsg = DexMerger.mergeDexFiles(application, dexFiles, PLUGIN_NAME);
            Log.e("sy-sdk-hotfix", "checkLoadApk dexMergerErrorMsg=" + dexMergerErrorMsg);
            if (!TextUtils.isEmpty(dexMergerErrorMsg)) {
                PluginHelper.logPluginSnapshot(application, "checkLoadApk-dexMerge-failed");
                return LoadCriticalResult.fail(dexMergerErrorMsg, true, PluginConstant.VALUE_PLUGIN_LOAD_ERROR_REPORT_STATUS);
            }
            Log.i("sy-sdk-hotfix", "SO库已迁移至外部依赖，跳过插件SO拆解与主动加载");

            // Missing plugin resources only log a warning; the load still returns SUCCESS.
            ResHelper.resetInstance();
            Resources pluginResources = ResHelper.getInstance(application).getResources();
            if (pluginResources != null) {
                PluginEntry.setPluginResources(pluginResources);
                Log.d("sy-sdk-hotfix", "PluginEntry.setPluginResources 设置成功");
                Log.e("sy-sdk-hotfix", "checkLoadApk pluginResources ready=" + pluginResources);
            } else {
                Log.e("sy-sdk-hotfix", "警告: ResHelper.getResources() 返回 null，插件资源可能加载失败");
            }
            // 反射和回调放到锁外, 退出锁作用域后再做。
            return LoadCriticalResult.SUCCESS;
        });
    }

    /**
     * worker 后半段: 反射 launch + 推进状态到已加载 + 通知 listeners。
     * <b>在文件锁已 release 之后调用</b>, 避免插件 launch 内的耗时操作拖住文件锁。
     */
    private static void finalizeLoadAfterLockRelease(Context context, LaunchParameter parameter) {
        // The launcher is resolved through the context's own class loader, not through a separate
        // DexClassLoader, so this depends on the merge step having completed.
        ClassLoader classLoader = context.getClassLoader();
        // The thread's original context class loader is saved here and restored in finally.
        ClassLoader saved = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(classLoader);
            Log.w("sy-sdk-hotfix", "finalizeLoad ClassLoader: " + classLoader);
            Log.w("sy-sdk-hotfix", "finalizeLoad 原始 ContextClassLoader: " + saved);

            // initialize=true runs the launcher's static initializers now. An error thrown there
            // is an Error, not an Exception, and is caught by the Throwable branch. The class is
            // cached even if launch later fails.
            Class<?> clazz = Class.forName(PLUGIN_NAME, true, classLoader);
            clazzLauncher = clazz;
            Log.w("sy-sdk-hotfix", "reflected Class: " + clazz + ", ClassLoader: " + clazz.getClassLoader());

            Method method = clazz.getMethod(PLUGIN_METHOD_LAUNCH, LaunchParameter.class);
            Log.w("sy-sdk-hotfix", "reflected Method: " + method + "\n" + parameter.toString());

            // Static call with a null receiver. Any non-null return counts as a successful launch.
            // A null return is reported and counted as a fault.
            Object result = method.invoke(null, parameter);
            Log.w("sy-sdk-hotfix", "reflected Object: " + result);

            if (result != null) {
                LogUtils.dTag("sy-sdk-plugin", "检查是否加载了插件(checkLoadApk)--------插件加载成功");
                Log.e("sy-sdk-hotfix", "plugin load success");
                PluginHelper.logPluginSnapshot(context, "checkLoadApk-success");
                // notifyLoadSuccess must run before initSdk because doInitSdkInternal returns
                // false while isLoadPlugin is false.
                notifyLoadSuccess(context);
                if (activityWeakReference != null) {
                    initSdk();
                }
                PluginHelper.checkNetWorkVersionLoadStatus(context);
            } else {
                Log.e("sy-sdk-hotfix", "checkLoadApk failure-launch-null state=" + buildLoadStateSnapshot());
                PluginHelper.logPluginSnapshot(context, "checkLoadApk-launch-null");
                PluginHelper.reportPluginLoadFailed(context, "plugin launch returned null", PluginConstant.VALUE_PLUGIN_LOAD_FAILED_REPORT_STATUS);
                notifyLoadFailure(context, "plugin launch returned null", true);
            }
        } catch (IllegalAccessException e) {
            // Each catch branch logs, takes a snapshot, reports with the load-failed status and
            // counts a fault, so every failure kind moves the self-heal counter the same way.
            e.printStackTrace();
            Log.e("sy-sdk-hotfix", "IllegalAccessException: " + e.getMessage());
            Log.e("sy-sdk-hotfix", "plugin 加载失败");
            LogUtils.dTag("sy-sdk-plugin", "检查是否加载了插件(checkLoadApk)--------插件加载失败");
            PluginHelper.logPluginSnapshot(context, "checkLoadApk-failed");
            PluginHelper.reportPluginLoadFailed(context, Log.getStackTraceString(e), PluginConstant.VALUE_PLUGIN_LOAD_FAILED_REPORT_STATUS);
            notifyLoadFailure(context, "插件加载失败", true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("sy-sdk-hotfix", "NoSuchMethodException: " + e.getMessage());
            Log.e("sy-sdk-hotfix", "plugin 加载失败");
            LogUtils.dTag("sy-sdk-plugin", "检查是否加载了插件(checkLoadApk)--------插件加载失败");
            PluginHelper.logPluginSnapshot(context, "checkLoadApk-failed");
            PluginHelper.reportPluginLoadFailed(context, Log.getStackTraceString(e), PluginConstant.VALUE_PLUGIN_LOAD_FAILED_REPORT_STATUS);
            notifyLoadFailure(context, "插件加载失败", true);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e("sy-sdk-hotfix", "InvocationTargetException: " + e.getMessage());
            // The plugin's own exception is wrapped inside InvocationTargetException. Its class
            // and message are logged because the wrapper's message is usually empty.
            Throwable targetException = e.getTargetException();
            if (targetException != null) {
                Log.e("sy-sdk-hotfix", "目标异常: " + targetException.getClass().getName()
                        + " - " + targetException.getMessage());
                targetException.printStackTrace();
                // When the first use of a plugin class fails during launch, the static-initializer
                // root cause is carried as the cause of ExceptionInInitializerError.
                if (targetException instanceof ExceptionInInitializerError) {
                    Throwable cause = ((ExceptionInInitializerError) targetException).getCause();
                    if (cause != null) {
                        Log.e("sy-sdk-hotfix", "静态初始化异常根因: " + cause.getClass().getName()
                                + " - " + cause.getMessage());
                    }
                }
                // An IllegalArgumentException mentioning InvocationHandler triggers a dump of the
                // context, application and launcher class loaders, so mismatched loaders can be
                // compared in the log.
                if (targetException instanceof IllegalArgumentException &&
                        targetException.getMessage() != null &&
                        targetException.getMessage().contains("InvocationHandler")) {
                    Log.e("sy-sdk-hotfix", "可能是ClassLoader冲突或RxJava重新打包问题");
                    Log.e("sy-sdk-hotfix", "当前ContextClassLoader: " +
                            Thread.currentThread().getContextClassLoader());
                    Log.e("sy-sdk-hotfix", "应用ClassLoader: " + context.getClassLoader());
                    if (clazzLauncher != null) {
                        Log.e("sy-sdk-hotfix", "插件类ClassLoader: " + clazzLauncher.getClassLoader());
                    }
                }
            }
            Log.e("sy-sdk-hotfix", "plugin 加载失败");
            LogUtils.dTag("sy-sdk-plugin", "检查是否加载了插件(checkLoadApk)--------插件加载失败");
            PluginHelper.logPluginSnapshot(context, "checkLoadApk-failed");
            PluginHelper.reportPluginLoadFailed(context, Log.getStackTraceString(e), PluginConstant.VALUE_PLUGIN_LOAD_FAILED_REPORT_STATUS);
            notifyLoadFailure(context, "插件加载失败", true);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("sy-sdk-hotfix", "ClassNotFoundException: " + e.getMessage());
            Log.e("sy-sdk-hotfix", "尝试加载的类: " + PLUGIN_NAME);
            Log.e("sy-sdk-hotfix", "plugin 加载失败");
            LogUtils.dTag("sy-sdk-plugin", "检查是否加载了插件(checkLoadApk)--------插件加载失败");
            PluginHelper.logPluginSnapshot(context, "checkLoadApk-failed");
            PluginHelper.reportPluginLoadFailed(context, Log.getStackTraceString(e), PluginConstant.VALUE_PLUGIN_LOAD_FAILED_REPORT_STATUS);
            notifyLoadFailure(context, "插件加载失败", true);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e("sy-sdk-hotfix", "Throwable: " + t.getClass().getName() + " - " + t.getMessage());
            Log.e("sy-sdk-hotfix", "plugin 加载失败");
            LogUtils.dTag("sy-sdk-plugin", "检查是否加载了插件(checkLoadApk)--------插件加载失败");
            PluginHelper.logPluginSnapshot(context, "checkLoadApk-failed");
            PluginHelper.reportPluginLoadFailed(context, Log.getStackTraceString(t), PluginConstant.VALUE_PLUGIN_LOAD_FAILED_REPORT_STATUS);
            notifyLoadFailure(context, "插件加载失败", true);
        } finally {
            // 任何路径都恢复当前线程原来的 ContextClassLoader。
            Thread.currentThread().setContextClassLoader(saved);
        }
    }

    /**
     * 推进"已加载"状态 + 重置失败计数 + 通知所有 pendingListeners.onSuccess.
     *
     * <p>"已加载"状态一经置位不再重置。
     */
    private static void notifyLoadSuccess(Context context) {
        // The listener list is copied and cleared inside the lock, and the callbacks run
        // afterwards on the main thread. A listener that calls loadPlugin again is therefore never
        // run while the lock is held.
        List<OnPluginLoadListener> listeners;
        synchronized (LOAD_STATE_LOCK) {
            isLoadPlugin = true;
            isLoadingPlugin = false;
            listeners = new ArrayList<>(pendingLoadListeners);
            pendingLoadListeners.clear();
            // Wakes loadPluginBlocking callers. They see isLoadPlugin true and return true.
            LOAD_STATE_LOCK.notifyAll();
        }
        if (context != null) {
            // Writes the counter back to "0", so earlier faults do not carry over after a good
            // load.
            SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_LOAD_FAIL_COUNT, "0");
        }
        Log.e("sy-sdk-hotfix", "notifyLoadSuccess state=" + buildLoadStateSnapshot() + ", listeners=" + listeners.size());
        MainThreadDispatcher.runOnMain(() -> {
            for (OnPluginLoadListener listener : listeners) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * 结束加载中状态 + 通知 pendingListeners.onFail (在主线程).
     *
     * @param countAsPluginFault 是否累计到 SP 失败计数（达标触发本地清理）:
     *                           本地插件错误 = true; 文件锁超时 = false。
     */
    private static void notifyLoadFailure(Context context, String errMsg, boolean countAsPluginFault) {
        List<OnPluginLoadListener> listeners;
        synchronized (LOAD_STATE_LOCK) {
            // isLoadPlugin is left false, so the next loadPlugin starts a fresh worker.
            isLoadingPlugin = false;
            listeners = new ArrayList<>(pendingLoadListeners);
            pendingLoadListeners.clear();
            // Wakes blocking waiters. They see isLoadingPlugin false and isLoadPlugin false and
            // return false.
            LOAD_STATE_LOCK.notifyAll();
        }
        Log.e("sy-sdk-hotfix", "notifyLoadFailure errMsg=" + errMsg
                + ", countAsPluginFault=" + countAsPluginFault
                + ", state=" + buildLoadStateSnapshot()
                + ", listeners=" + listeners.size());
        // Lock timeouts pass false here and never touch the persisted counter.
        if (countAsPluginFault && context != null) {
            bumpFailCountAndMaybeSelfHeal(context, errMsg);
        }
        MainThreadDispatcher.runOnMain(() -> {
            for (OnPluginLoadListener listener : listeners) {
                if (listener != null) {
                    listener.onFail(errMsg);
                }
            }
        });
    }

    /** 累计失败计数; 达阈值后清理本地插件缓存并重置计数、上报。 */
    private static void bumpFailCountAndMaybeSelfHeal(Context context, String errMsg) {
        // The counter is stored as a string. A missing or non-numeric value parses to 0, so a
        // stored "abc" becomes 1. The incremented value is saved before the threshold is compared.
        String countStr = SpUtil.getSpValue(context, PluginConstant.SP_KEY_PLUGIN_LOAD_FAIL_COUNT, "0");
        int count = parseInt(countStr, 0);
        count++;
        SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_LOAD_FAIL_COUNT, String.valueOf(count));
        Log.e("sy-sdk-hotfix", "notifyLoadFailure failCount " + (count - 1)
                + " -> " + count + " (threshold=3)");
        if (count < PluginConstant.PLUGIN_LOAD_FAIL_THRESHOLD) {
            return;
        }
        Log.e("sy-sdk-hotfix", "notifyLoadFailure 达到阈值，触发本地插件目录清理 + 回退默认 DAT");
        try {
            // A cleanup failure is only logged. The counter is still reset and the threshold
            // report still sent, so the count starts again from zero.
            PluginHelper.clearPluginCacheForSelfHeal(context);
        } catch (Throwable t) {
            Log.e("sy-sdk-hotfix", "selfHeal clearPluginCache 异常: " + t.getMessage(), t);
        }
        SpUtil.setSpValue(context, PluginConstant.SP_KEY_PLUGIN_LOAD_FAIL_COUNT, "0");
        PluginHelper.reportPluginLoadFailed(context,
                "PLUGIN_LOAD_THRESHOLD_RESET lastErr=" + errMsg, PluginConstant.VALUE_PLUGIN_LOAD_THRESHOLD_RESET_REPORT_STATUS);
    }

    /**
     * Returns defaultValue for null or unparseable text. Signed text such as "-2" parses normally.
     */
    private static int parseInt(String s, int defaultValue) {
        if (s == null) return defaultValue;
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return defaultValue; }
    }

    /** 主线程投 onFail. listener 为 null 静默丢弃。 */
    private static void postFailureToMain(OnPluginLoadListener listener, String errMsg) {
        // With no listener there is nothing to post, and the failure is not recorded anywhere
        // else.
        if (listener == null) return;
        MainThreadDispatcher.runOnMain(() -> listener.onFail(errMsg));
    }

    /** 主线程投 onSuccess（已加载幂等命中）. */
    private static void postSuccessToMain(OnPluginLoadListener listener) {
        // Used only for the already-loaded path, where the listener was never queued.
        if (listener == null) return;
        MainThreadDispatcher.runOnMain(listener::onSuccess);
    }

    // ---------------- initSdk 段 ----------------

    /**
     * <p>插件加载成功且已有 Activity 引用时调用: 使用业务配置（没有则用默认配置）执行 init。</p>
     */
    private static void initSdk() {
        // Uses the business config if initPluginSdk has stored one, otherwise a new default
        // SyInitConfig.
        SyInitConfig config = pendingInitConfig != null ? pendingInitConfig : new SyInitConfig();
        boolean success = doInitSdkInternal(activityWeakReference, config, PLUGIN_METHOD_INIT_SDK);
        if (success) {
            LogUtils.dTag("sy-sdk-plugin", "手游SDK初始化(initSdk)--------手游SDK初始化成功");
            Log.e("sy-sdk-hotfix", "initSdk load success (config from "
                    + (pendingInitConfig != null ? "business" : "default") + ")");
        } else {
            LogUtils.dTag("sy-sdk-plugin", "手游SDK初始化(initSdk)--------手游SDK初始化失败");
            Log.e("sy-sdk-hotfix", "initSdk 加载失败");
        }
    }

    /**
     * <p>业务初始化入口: 把本次业务配置写入 {@link #pendingInitConfig} + {@link #activityWeakReference},
     * 再交给 {@link #doInitSdkInternal} 执行; 正在跑的 init 可通过 retry 机制吃到最新配置。</p>
     */
    public static void initPluginSdk(WeakReference<Activity> activityRef, SyInitConfig config) {
        // The config and activity are stored before the attempt. If the plugin is not loaded yet,
        // this call returns false, and the later successful load runs initSdk with these stored
        // values.
        SyInitConfig pendingConfig = config != null ? config : new SyInitConfig();
        pendingInitConfig = pendingConfig;
        activityWeakReference = activityRef;
        boolean success = doInitSdkInternal(activityRef, pendingConfig, "initPluginSdk");
        if (success) {
            Log.e("sy-sdk-hotfix", "initPluginSdk load success");
        } else {
            Log.e("sy-sdk-hotfix", "initPluginSdk 加载失败");
        }
    }

    /**
     * 串行 init + retry 的统一入口。仅一个调用方抢到 {@link #isInitializingSDK},
     * 其余调用置 {@link #pendingRetry} 并立即返回 true;
     * 抢到 init 的线程每次 attempt 前取 {@link #pendingInitConfig} 快照作为 init 入参,
     * 最多尝试两次。
     *
     * <p>init 成功后, 期间到达的新配置不会被应用。
     *
     * <p>{@code logPrefix} 入参仅是日志标签, 不影响本流程语义。
     */
    private static boolean doInitSdkInternal(WeakReference<Activity> activityRef, SyInitConfig config,
                                            String logPrefix) {
        // Returns true to a caller that only queued a retry, even though init has not finished.
        // Trace: thread A claims isInitializingSDK. B stores config C2 and returns true with
        // pendingRetry set. A's first attempt fails, sees pendingRetry, and retries with C2.
        boolean success = false;
        synchronized (LOAD_STATE_LOCK) {
            Log.e("sy-sdk-hotfix", logPrefix + " state=" + buildLoadStateSnapshot());
            // Init needs the launcher to be loaded first; finalizeLoadAfterLockRelease calls
            // initSdk once it is.
            if (!isLoadPlugin) {
                Log.w("sy-sdk-hotfix", logPrefix + " skipped: plugin not loaded");
                return false;
            }
            // Once init succeeds, later calls return true without re-running it.
            if (isInitSDK) {
                Log.w("sy-sdk-hotfix", logPrefix + " skipped: already init");
                return true;
            }
            if (isInitializingSDK) {
                pendingRetry = true;
                Log.w("sy-sdk-hotfix", logPrefix
                        + " queued retry: another thread initializing, will reattempt with latest config"
                        + " if current attempt fails");
                return true;
            }
            // The running thread clears any earlier retry request before its first attempt.
            isInitializingSDK = true;
            pendingRetry = false;
        }
        try {
            for (int attempt = 0; attempt < 2; attempt++) {
                SyInitConfig configSnapshot;
                WeakReference<Activity> activityRefSnapshot;
                synchronized (LOAD_STATE_LOCK) {
                    // Each attempt reads the latest stored config and activity and falls back to
                    // the arguments. This is how a retry picks up a config that arrived during the
                    // previous attempt.
                    configSnapshot = pendingInitConfig != null ? pendingInitConfig : config;
                    activityRefSnapshot = activityWeakReference != null ? activityWeakReference : activityRef;
                    // Cleared at the start of every attempt, so only calls that arrive during this
                    // attempt can request a retry.
                    pendingRetry = false;
                }
                success = doReflectInitSdk(activityRefSnapshot, configSnapshot,
                        logPrefix + "#" + (attempt + 1));
                if (success) break;
                synchronized (LOAD_STATE_LOCK) {
                    // Stops after a failure unless another call arrived during the attempt. It
                    // also stops after the second attempt, so there are never more than two.
                    if (!pendingRetry || attempt + 1 >= 2) break;
                }
                Log.w("sy-sdk-hotfix", logPrefix + " retry attempt " + (attempt + 2)
                        + ": init failed and business updated config mid-init");
            }
        } finally {
            // The flags are settled in finally under the lock. isInitializingSDK is therefore
            // cleared even if an Error escapes doReflectInitSdk, and later callers are not locked
            // out.
            synchronized (LOAD_STATE_LOCK) {
                if (success) {
                    isInitSDK = true;
                    if (pendingRetry) {
                        Log.w("sy-sdk-hotfix", logPrefix
                                + " success but business config arrived during init; new config NOT applied"
                                + " (call releaseCallbacks + re-launch if you must reinit)");
                        pendingRetry = false;
                    }
                }
                isInitializingSDK = false;
            }
        }
        // Runs outside the lock and only in the thread that actually initialized; queued callers
        // that returned true never reach this.
        if (success) {
            // init 成功后标记 SDKCore 就绪并处理其排队任务。
            SDKCore.hasComplete = true;
            SDKCore.managerQueue();
        }
        return success;
    }

    /**
     * 真正的反射 init 调用; 调用方在 {@link #LOAD_STATE_LOCK} 外执行。
     * 失败仅 log 不抛 (调用方依赖返回值).
     */
    private static boolean doReflectInitSdk(WeakReference<Activity> activityRef, SyInitConfig config, String logPrefix) {
        // A cleared activity fails the attempt without any reflection, which gives
        // doInitSdkInternal a chance to retry with a newer reference.
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) {
            Log.e("sy-sdk-hotfix", logPrefix + " activity unavailable");
            return false;
        }
        ClassLoader originalContextClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Thread.currentThread().setContextClassLoader(classLoader);
            // Reuses the launcher class cached by the load. If none is cached, it resolves the
            // class through the activity's class loader and caches it.
            Class<?> clazz = clazzLauncher;
            if (clazz == null) {
                clazz = Class.forName(PLUGIN_NAME, true, classLoader);
                Log.w("sy-sdk-hotfix", logPrefix + ": 重新加载插件类，ClassLoader: " + classLoader);
                clazzLauncher = clazz;
            }
            // Looks up initSdk(WeakReference, SyInitConfig). The original weak reference is passed
            // on, not the activity resolved above.
            Method initMethod = clazz.getMethod(PLUGIN_METHOD_INIT_SDK, WeakReference.class, SyInitConfig.class);
            Object result = initMethod.invoke(null, activityRef, config);
            // Any non-null return counts as success; a null return is a failed attempt that can be
            // retried.
            return result != null;
        } catch (ClassNotFoundException e) {
            Log.e("sy-sdk-hotfix", logPrefix + " ClassNotFoundException: " + e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("sy-sdk-hotfix", logPrefix + " InvocationTargetException: " + e.getMessage());
            if (e.getTargetException() != null) {
                Log.e("sy-sdk-hotfix", logPrefix + " 目标异常: " + e.getTargetException().getMessage());
            }
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("sy-sdk-hotfix", logPrefix + " IllegalAccessException: " + e.getMessage());
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e("sy-sdk-hotfix", logPrefix + " NoSuchMethodException: " + e.getMessage());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e("sy-sdk-hotfix", logPrefix + " NullPointerException: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("sy-sdk-hotfix", logPrefix + " Exception: " + e.getClass().getName() + " - " + e.getMessage());
            e.printStackTrace();
        } finally {
            Thread.currentThread().setContextClassLoader(originalContextClassLoader);
        }
        return false;
    }

    /**
     * Fire-and-forget: reads the volatile isLoadPlugin without the lock and does nothing if the
     * plugin is not loaded or the activity is gone. activityRef must be non-null because get() is
     * called on it directly. A class resolved here is not cached.
     */
    private static void invokePluginMethod(WeakReference<Activity> activityRef, String methodName,
                                           Class<?>[] paramTypes, Object... args) {
        Activity activity = activityRef.get();
        Log.e("sy-sdk-hotfix", methodName + " isLoadPlugin->" + isLoadPlugin);
        if (isLoadPlugin && activity != null) {
            ClassLoader originalContextClassLoader = Thread.currentThread().getContextClassLoader();
            try {
                ClassLoader classLoader = activity.getClassLoader();
                Thread.currentThread().setContextClassLoader(classLoader);
                Class<?> clazz = clazzLauncher;
                if (clazz == null) {
                    clazz = Class.forName(PLUGIN_NAME, true, classLoader);
                    Log.w("sy-sdk-hotfix", methodName + ": invokePluginMethod重新加载插件类，ClassLoader: " + classLoader);
                }
                // getMethod needs an exact signature match, so int parameters must be declared as
                // Integer.TYPE rather than Integer.class.
                Method method = clazz.getMethod(methodName, paramTypes);
                // Any exception, including one thrown by the plugin method, is logged and
                // swallowed, so the caller cannot tell whether the plugin handled the event.
                method.invoke(null, args);
                Log.e("sy-sdk-hotfix", methodName + " invokePluginMethod调用成功");
            } catch (Exception e) {
                Log.e("sy-sdk-hotfix", methodName + " invokePluginMethod调用失败: "
                        + e.getClass().getName() + " - " + e.getMessage());
                e.printStackTrace();
            } finally {
                Thread.currentThread().setContextClassLoader(originalContextClassLoader);
            }
        }
    }

    /**
     * The int arguments are boxed into the varargs array. Because the parameter type is declared
     * as Integer.TYPE, reflection unboxes them.
     */
    public static void onActivityResult(WeakReference<Activity> activityRef, int requestCode, int resultCode, Intent data) {
        invokePluginMethod(activityRef, PLUGIN_METHOD_ON_ACTIVITY_RESULT,
                new Class[]{WeakReference.class, Integer.TYPE, Integer.TYPE, Intent.class},
                activityRef, requestCode, resultCode, data);
    }

    /**
     * The array types must match the plugin's signature exactly: String[] for permissions and
     * int[] for grant results.
     */
    public static void onRequestPermissionsResult(WeakReference<Activity> activityRef, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        invokePluginMethod(activityRef, PLUGIN_METHOD_ON_REQUEST_PERMISSIONS_RESULT,
                new Class[]{WeakReference.class, Integer.TYPE, String[].class, int[].class},
                activityRef, requestCode, permissions, grantResults);
    }

    /**
     * Forwards only the weak activity reference and the new Configuration.
     */
    public static void onConfigurationChanged(WeakReference<Activity> activityRef, Configuration newConfig) {
        invokePluginMethod(activityRef, PLUGIN_METHOD_ON_CONFIGURATION_CHANGED,
                new Class[]{WeakReference.class, Configuration.class},
                activityRef, newConfig);
    }

    /**
     * Forwards the weak activity reference and the new Intent unchanged.
     */
    public static void onNewIntent(WeakReference<Activity> activityRef, Intent newIntent) {
        invokePluginMethod(activityRef, PLUGIN_METHOD_ON_NEW_INTENT,
                new Class[]{WeakReference.class, Intent.class},
                activityRef, newIntent);
    }

    /**
     * Builds a DexClassLoader for one APK. Optimized output goes to the code cache dir on API 21
     * and above and to a private app dir below that. The native library path comes from
     * SdkPluginPath.armFile, and the parent is the class loader of the context's class. Any
     * exception returns null.
     */
    private static ClassLoader loadDex(Context context, File pluginApk) {
        try {
            File outputDir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outputDir = context.getCodeCacheDir();
            } else {
                outputDir = context.getDir("external_dex", 0);
            }
            return new DexClassLoader(
                    pluginApk.getAbsolutePath(),
                    outputDir.getAbsolutePath(),
                    SdkPluginPath.armFile(context).getAbsolutePath(),
                    context.getClass().getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 若宿主中存在代理诊断工具类, 反射运行其全部诊断。 */
    private static void safeRunProxyDiagnostic() {
        // If the class is absent, only a debug line is logged. Any other failure is logged as a
        // warning, and neither case throws.
        try {
            Class.forName("com.torritor.sy.sdk.core.utils.ProxyTestUtil").getMethod("runAllTests").invoke(null);
            Log.i("sy-sdk-hotfix", "代理诊断完成");
        } catch (ClassNotFoundException e) {
            Log.d("sy-sdk-hotfix", "ProxyTestUtil不可用");
        } catch (Exception e) {
            Log.w("sy-sdk-hotfix", "代理诊断失败: " + e.getMessage());
        }
    }

    /**
     * Immutable outcome of the file-locked phase. A null reportType tells loadPlugin not to
     * report, and countAsFault decides whether the failure counter moves. The failure path is the
     * only one that reads countAsFault.
     */
    private static final class LoadCriticalResult {
        static final LoadCriticalResult SUCCESS = new LoadCriticalResult(true, null, true, null);

        final boolean success;
        final String failMsg;
        final boolean countAsFault;
        final String reportType;

        private LoadCriticalResult(boolean success, String failMsg, boolean countAsFault, String reportType) {
            this.success = success;
            this.failMsg = failMsg;
            this.countAsFault = countAsFault;
            this.reportType = reportType;
        }

        /**
         * Builds a failure result. Successful results always use the shared SUCCESS instance.
         */
        static LoadCriticalResult fail(String failMsg, boolean countAsFault, String reportType) {
            return new LoadCriticalResult(false, failMsg, countAsFault, reportType);
        }
    }

}
