/*
 * Tracks the app's activities as a stack in creation order. It is registered once on the
 * Application, pushes each activity in onActivityCreated, and removes it in onActivityDestroyed,
 * where it also notifies the destroy listeners. The getters read the top of that stack, its
 * bottom, or the entry below the top. getCurrentValidActivity tries the top, then the entry under
 * it, and if neither is usable it reads the framework's ActivityThread activity records by
 * reflection. The reflective handles are resolved lazily, once per process, and held in static
 * fields shared by every caller.
 */
package com.plugin.sy.base.core.utils.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * activity 生命周期监听
 */
public class SyActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "sy-activity";
    /**
     * Created eagerly; the private constructor makes getInstance the only way in, so registration,
     * the stack and the listeners are all shared through this one object.
     */
    private static final SyActivityLifecycleCallback INSTANCE = new SyActivityLifecycleCallback();
    /**
     * Ordered by creation only, since the resume and pause callbacks do nothing: the newest
     * created live activity is on top. Stack extends Vector, so each single call is synchronized,
     * but check-then-read sequences in the getters are not atomic.
     */
    private final Stack<Activity> activityStack = new Stack<>();
    private boolean mIsRegister = false;
    /**
     * Copy-on-write lets a listener add or remove listeners while onActivityDestroyed is
     * iterating, without a ConcurrentModificationException.
     */
    private final List<OnActivityDestroyedListener> mDestroyedListeners = new CopyOnWriteArrayList<>();
    
    // 反射相关缓存（用于fallback方案）
    private static volatile Class<?> sActivityThreadClass;
    /**
     * Handles filled by initReflection; a null handle means it could not be resolved, and each one
     * is null-checked before use.
     */
    private static volatile Method sCurrentActivityThreadMethod;
    private static volatile Field sActivitiesField;
    private static volatile Field sActivityClientRecordActivityField;
    private static volatile Field sActivityClientRecordPausedField;
    /**
     * Set to true after the first initReflection call whether or not it succeeded, so resolution
     * is attempted only once. Because it is volatile and written after the handles, a thread that
     * reads true also sees the handles.
     */
    private static volatile boolean sReflectionInitialized = false;

    /**
     * Null is ignored. Adding the same listener twice keeps two entries, so it is called twice for
     * each destroyed activity.
     */
    public void addOnActivityDestroyedListener(OnActivityDestroyedListener listener) {
        if (listener != null) {
            mDestroyedListeners.add(listener);
        }
    }

    /**
     * Removes only the first matching entry, so a listener added twice needs two removals.
     */
    public void removeOnActivityDestroyedListener(OnActivityDestroyedListener listener) {
        if (listener != null) {
            mDestroyedListeners.remove(listener);
        }
    }

    private SyActivityLifecycleCallback() {

    }

    public static SyActivityLifecycleCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Activities created before register was called never pass through here and so are absent
        // from the stack.
        activityStack.add(activity);
        Log.d(TAG, "onActivityCreated: " + activity.toString());
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The activity is removed before the listeners run, so getCurrentActivity inside a
        // listener no longer returns it.
        activityStack.remove(activity);
        Log.d(TAG, "onActivityDestroyed: " + activity.toString());
        // Each listener is isolated: if one throws, it is logged and the remaining listeners still
        // run.
        for (OnActivityDestroyedListener listener : mDestroyedListeners) {
            try {
                listener.onActivityDestroyed(activity);
            } catch (Throwable t) {
                Log.w(TAG, "onActivityDestroyed listener error: " + t.getMessage());
            }
        }
    }

    /**
     * The flag turns repeated calls into no-ops. A second registration would push every activity
     * twice. Only the first Application passed in is used.
     */
    public void register(Application application) {
        if (!mIsRegister) {
            application.registerActivityLifecycleCallbacks(this);
            mIsRegister = true;
        }
    }

    /**
     * Returns the bottom of the stack, the earliest created activity still alive; for [A, B, C]
     * this is A. Returns null when the stack is empty.
     */
    public Activity getLastActivity() {
        return !activityStack.isEmpty() ? activityStack.firstElement() : null;
    }

    /**
     * Returns the top, the most recently created live activity; for [A, B, C] this is C.
     */
    public Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * The top is kept unless it is finishing; otherwise the entry below it is tried. The
     * reflective scan runs only when that result is null or also finishing, and its result must
     * pass isActivityValid and not be finishing. Entries taken from the stack are checked only
     * with isFinishing. Example: for [A, B] with B finishing, A is returned if A is not finishing.
     * Any exception gives null.
     */
    public Activity getCurrentValidActivity() {
        try {
            Activity current = getCurrentActivity();
            if (current != null && current.isFinishing()) {
                current = getPenultimateActivity();
            }
            if (current == null || current.isFinishing()) {
                // 使用反射方案作为fallback
                Activity reflectionActivity = getActivityByReflection();
                if (reflectionActivity != null 
                        && isActivityValid(reflectionActivity) 
                        && !reflectionActivity.isFinishing()) {
                    Log.d(TAG, "getCurrentValidActivity: using reflection fallback");
                    return reflectionActivity;
                }
                Log.w(TAG, "getCurrentValidActivity: no valid activity found");
                return null;
            }
            return current;
        } catch (Exception e) {
            Log.e(TAG, "getCurrentValidActivity error: ", e);
            return null;
        }
    }

    /**
     * Normally returns the entry just under the top; for [A, B, C] this is B. The inner branch
     * runs only when that entry is the same object as the top. In that case it takes the entry
     * before the activity's first occurrence. If that first occurrence is at index 0 and the stack
     * has two entries, it returns the top itself. With fewer than two entries it returns null.
     */
    public Activity getPenultimateActivity() {
        Activity activity = null;
        try {
            if (activityStack.size() > 1) {
                activity = activityStack.get(activityStack.size() - 2);
                if (getCurrentActivity() == activity) {
                    int index = activityStack.indexOf(getCurrentActivity());
                    if (index > 0) {
                        activity = activityStack.get(index - 1);
                    } else if (activityStack.size() == 2) {
                        activity = activityStack.lastElement();
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getPenultimateActivity: ", e);
        }
        return activity;
    }

    /**
     * 更加详细的activity验证
     */
    private boolean isActivityValid(Activity activity) {
        // Rejects a null activity, a destroyed one (isDestroyed is checked only from API 17), one
        // with no window, and one whose getApplicationContext throws. Any other exception also
        // counts as invalid. isFinishing is left to the callers.
        if (activity == null) {
            return false;
        }
        
        try {
            // 验证activity是否已销毁
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
            
            // 验证window是否可用
            if (activity.getWindow() == null) {
                return false;
            }
            
            // 验证context是否可用
            try {
                activity.getApplicationContext();
                return true;
            } catch (Exception e) {
                Log.w(TAG, "Activity context is invalid: " + e.getMessage());
                return false;
            }
        } catch (Exception e) {
            Log.w(TAG, "Activity validation failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * 使用反射获取当前活动（fallback方案）
     * 通过ActivityThread.mActivities获取活动列表
     */
    private Activity getActivityByReflection() {
        // Returns the activity of the first record, in the map's iteration order, that is not
        // marked paused and passes isActivityValid. Whether it is finishing is checked by the
        // caller. A missing handle or any reflective failure gives null instead of an exception.
        try {
            // 初始化反射（延迟初始化）
            if (!sReflectionInitialized) {
                // Double-checked locking on the class: the unlocked read skips the lock once setup
                // is done, and the locked re-read stops two threads from both running
                // initReflection.
                synchronized (SyActivityLifecycleCallback.class) {
                    if (!sReflectionInitialized) {
                        initReflection();
                        sReflectionInitialized = true;
                    }
                }
            }

            if (sActivityThreadClass == null || sCurrentActivityThreadMethod == null) {
                return null;
            }

            // 获取ActivityThread实例
            Object activityThread = sCurrentActivityThreadMethod.invoke(null);
            // currentActivityThread is static, so it is invoked with a null receiver; a null
            // result ends the scan.
            if (activityThread == null) {
                return null;
            }

            // 获取mActivities
            if (sActivitiesField == null) {
                return null;
            }

            Object activitiesObj = sActivitiesField.get(activityThread);
            // instanceof also rejects null, so the unchecked cast below only runs on a real Map.
            if (!(activitiesObj instanceof Map)) {
                return null;
            }

            @SuppressWarnings("unchecked")
            Map<Object, Object> activities = (Map<Object, Object>) activitiesObj;
            
            // 遍历找到第一个有效的Activity
            for (Object activityRecord : activities.values()) {
                if (activityRecord == null) {
                    continue;
                }

                // 跳过已暂停的记录
                if (sActivityClientRecordPausedField != null) {
                    // A paused value of true skips the record. If the paused handle is missing or
                    // the read fails, the record stays in the scan.
                    try {
                        Boolean pausedObj = (Boolean) sActivityClientRecordPausedField.get(activityRecord);
                        if (pausedObj != null && pausedObj) {
                            continue;
                        }
                    } catch (Exception e) {
                        // 忽略，继续检查
                    }
                }

                // 获取Activity对象
                if (sActivityClientRecordActivityField != null) {
                    try {
                        Object activityObj = sActivityClientRecordActivityField.get(activityRecord);
                        // instanceof also rejects a null activity field. A record whose read fails
                        // is logged and the scan moves on to the next one.
                        if (activityObj instanceof Activity) {
                            Activity activity = (Activity) activityObj;
                            if (isActivityValid(activity)) {
                                Log.d(TAG, "Found activity via reflection: " + activity.getClass().getSimpleName());
                                return activity;
                            }
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Failed to get activity from record: " + e.getMessage());
                    }
                }
            }

            return null;
        } catch (Exception e) {
            Log.w(TAG, "Reflection method failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 初始化反射相关的字段和方法
     */
    private static void initReflection() {
        // Resolves the handles in dependency order: the class, its static accessor, the activities
        // map field, then the record class and its fields. A missing record class leaves only the
        // two record handles null, and a missing paused field leaves only that handle null. Any
        // other failure, including a missing activity field, goes to the outer catch, which clears
        // every handle so a partial set is never used.
        try {
            // 获取ActivityThread类
            sActivityThreadClass = Class.forName("android.app.ActivityThread");
            
            // 获取currentActivityThread方法
            sCurrentActivityThreadMethod = sActivityThreadClass.getDeclaredMethod("currentActivityThread");
            // setAccessible is needed because these members are not public, and it is applied
            // before any get or invoke.
            sCurrentActivityThreadMethod.setAccessible(true);
            
            // 获取mActivities字段
            sActivitiesField = sActivityThreadClass.getDeclaredField("mActivities");
            sActivitiesField.setAccessible(true);
            
            // 获取ActivityClientRecord类
            try {
                Class<?> activityClientRecordClass = Class.forName("android.app.ActivityThread$ActivityClientRecord");
                
                // 获取activity字段
                sActivityClientRecordActivityField = activityClientRecordClass.getDeclaredField("activity");
                sActivityClientRecordActivityField.setAccessible(true);
                
                // 获取paused字段（可能不存在）
                try {
                    sActivityClientRecordPausedField = activityClientRecordClass.getDeclaredField("paused");
                    sActivityClientRecordPausedField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    // 没有paused字段时跳过暂停状态检查
                    Log.d(TAG, "ActivityClientRecord.paused field not found, will skip pause state check");
                }
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "ActivityClientRecord class not found: " + e.getMessage());
            }
            
            Log.d(TAG, "Reflection initialization completed successfully");
        } catch (Exception e) {
            Log.w(TAG, "Reflection initialization failed: " + e.getMessage());
            // 重置所有字段
            sActivityThreadClass = null;
            sCurrentActivityThreadMethod = null;
            sActivitiesField = null;
            sActivityClientRecordActivityField = null;
            sActivityClientRecordPausedField = null;
        }
    }

    /**
     * Called from onActivityDestroyed after the activity has already been removed from the stack.
     */
    public interface OnActivityDestroyedListener {
        void onActivityDestroyed(Activity activity);
    }
}
