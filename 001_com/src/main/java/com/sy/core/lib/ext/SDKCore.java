/*
 * Holds process-wide hotfix state: a bounded queue of event strings that reach a HostObservable on
 * the main thread, and the loader swapped in for the app's class loader. sendEvent always queues
 * but only drains once hasComplete is true, and past EVENT_QUEUE_CAPACITY the oldest events are
 * dropped. managerQueue posts queued events to the main handler spaced EVENT_DISPATCH_INTERVAL_MS
 * apart. The two resetSystemClassLoader overloads reach into the base context and its package info
 * by field name and install a wrapper around the previous loader.
 */
package com.sy.core.lib.ext;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.plugin.sy.base.HostObservable;
import com.plugin.sy.base.PluginConstant;
import com.plugin.sy.base.utils.MainThreadDispatcher;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class SDKCore {

    private static HostObservable eventObservable = new HostObservable();

    /** 在主线程内消费；超过上限时丢弃最早的事件 */
    private static final ConcurrentLinkedQueue<Runnable> queues = new ConcurrentLinkedQueue<>();
    /**
     * Kept beside the queue because ConcurrentLinkedQueue.size() traverses the whole queue. The
     * counter is updated in a separate step from each offer or poll, so it can briefly lag the
     * queue.
     */
    private static final AtomicInteger queueSize = new AtomicInteger(0);

    /**
     * Serialises managerQueue calls so each posted event gets a distinct, increasing uptime.
     */
    private static final Object DISPATCH_LOCK = new Object();
    /** postAtTime 使用的 uptime，单调递增，依次错开派发 */
    private static long nextDispatchUptime = 0L;

    /**
     * While false, sendEvent only queues. Queued events are posted on the next managerQueue call,
     * made either directly or by a later sendEvent.
     */
    public static volatile boolean hasComplete = false;

    private static InjectClassLoader injectClassLoader;
    private static MultiDexClassLoader multiDexClassLoader;

    public SDKCore(){

    }

    public static HostObservable getEventObservable(){
        return eventObservable;
    }

    public static void sendEvent(String eventStr) {

        Runnable dataRunnable = new Runnable() {
            @Override
            public void run() {
                //这是只放在主线程中执行的
                try {

                    Log.e("sy-sdk-hotfix", "SDKCore sendEvent");

                    // Null or empty strings are dropped only at run time on the main thread, after
                    // they have already used a queue slot.
                    if (eventStr == null || eventStr.equals("")) {
                        return;
                    }

                    getEventObservable().setChangeByData(eventStr);

                } catch (Exception e) {
                    Log.e("sy-sdk-hotfix", "SDKCore sendEvent error:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        };

        // Evicts the oldest events until there is room. For example, with a capacity of 3 and 3
        // queued, one is polled, and the new event brings the count back to 3. A null poll ends
        // the loop.
        while (queueSize.get() >= PluginConstant.EVENT_QUEUE_CAPACITY) {
            Runnable removed = queues.poll();
            if (removed == null) {
                break;
            }
            queueSize.decrementAndGet();
            Log.w("sy-sdk-hotfix", "SDKCore queue full, drop oldest event (cap=" + PluginConstant.EVENT_QUEUE_CAPACITY + ")");
        }
        queues.offer(dataRunnable);
        int n = queueSize.incrementAndGet();
        Log.e("sy-sdk-hotfix", "SDKCore sendEvent hasComplete->" + hasComplete + " queues.size()->" + n);

        //只有在初始化了之后才可以执行队列
        if (hasComplete) {
            managerQueue();
        }
    }

    //管理队列
    public static void managerQueue() {
        final Handler mainHandler = MainThreadDispatcher.getMainHandler();

        synchronized (DISPATCH_LOCK) {
            // Starts no earlier than now but keeps a later pending time, so a new batch lines up
            // behind earlier posts. With a 100 ms interval at now=1000, three events go at 1000,
            // 1100 and 1200; a call at 1050 then schedules its first event at 1300.
            long now = SystemClock.uptimeMillis();
            if (nextDispatchUptime < now) {
                nextDispatchUptime = now;
            }
            Runnable r;
            while ((r = queues.poll()) != null) {
                queueSize.decrementAndGet();
                mainHandler.postAtTime(r, nextDispatchUptime);
                nextDispatchUptime += PluginConstant.EVENT_DISPATCH_INTERVAL_MS;
            }
        }
    }

    /**
     * Null until the InjectClassLoader overload of resetSystemClassLoader has run.
     */
    public static InjectClassLoader getSystemClassLoader(){
        return injectClassLoader;
    }

    /**
     * Null until the list overload of resetSystemClassLoader has run.
     */
    public static MultiDexClassLoader getMultiDexClassLoader(){
        return multiDexClassLoader;
    }

    /**
     * The parent is the base context's mClassLoader, or the package info's mClassLoader if that
     * read fails or yields null. The new loader always replaces the package info's field. A second
     * call finds the first wrapper as the current loader and nests inside it.
     */
    public static void resetSystemClassLoader(Context context, ClassLoader externalClassLoader) throws NoSuchFieldException, IllegalAccessException {
        Smith mBase = new Smith(context, "mBase");

        Context mBaseContext = (Context) mBase.get();

        Smith mBaseAppRuntimeClassLoaderSmith = new Smith(mBaseContext, "mClassLoader");

        ClassLoader systemClassLoader = null;
        boolean isSetOldClassLoader = false;

        // A failure here is logged and tolerated, and the package-info loader then becomes the
        // parent.
        try{
            systemClassLoader = (ClassLoader)mBaseAppRuntimeClassLoaderSmith.get();
            if(systemClassLoader != null){
                isSetOldClassLoader = true;
            }
        }catch (Exception exception){
            Log.e("sy-sdk-hotfix", "mBaseAppRuntimeClassLoader:" + exception.getMessage());
            exception.printStackTrace();
        }

        Smith mPackageInfo = new Smith(mBaseContext, "mPackageInfo");
        Object packageInfo = mPackageInfo.get();

        Smith mClassLoader = new Smith (packageInfo, "mClassLoader");

        if(systemClassLoader == null){
            systemClassLoader = (ClassLoader) mClassLoader.get();
        }

        injectClassLoader = new InjectClassLoader(systemClassLoader, externalClassLoader);
        mClassLoader.set(injectClassLoader);

        // Written back only when the field held a loader, so a null field stays null.
        if(isSetOldClassLoader){
            mBaseAppRuntimeClassLoaderSmith.set(injectClassLoader);
        }
    }

    /**
     * Same steps as the overload above, but installs a MultiDexClassLoader over the given list,
     * which is stored as passed.
     */
    public static void resetSystemClassLoader(Context context, List<ClassLoader> dexClassLoaders) throws NoSuchFieldException, IllegalAccessException {
        Smith mBase = new Smith(context, "mBase");

        Context mBaseContext = (Context) mBase.get();

        Smith mBaseAppRuntimeClassLoaderSmith = new Smith(mBaseContext, "mClassLoader");

        ClassLoader systemClassLoader = null;
        boolean isSetOldClassLoader = false;

        try{
            systemClassLoader = (ClassLoader)mBaseAppRuntimeClassLoaderSmith.get();
            if(systemClassLoader != null){
                isSetOldClassLoader = true;
            }
        }catch (Exception exception){
            Log.e("sy-sdk-hotfix", "mBaseAppRuntimeClassLoader:" + exception.getMessage());
            exception.printStackTrace();
        }

        Smith mPackageInfo = new Smith(mBaseContext, "mPackageInfo");
        Object packageInfo = mPackageInfo.get();

        Smith mClassLoader = new Smith (packageInfo, "mClassLoader");

        if(systemClassLoader == null){
            systemClassLoader = (ClassLoader) mClassLoader.get();
        }

        multiDexClassLoader = new MultiDexClassLoader(systemClassLoader, dexClassLoaders);
        mClassLoader.set(multiDexClassLoader);

        if(isSetOldClassLoader){
            mBaseAppRuntimeClassLoaderSmith.set(multiDexClassLoader);
        }
    }
}
