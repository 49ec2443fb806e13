/*
 * Helpers for starting activities and passing one Serializable entity between them under a single
 * extras key, plus a result mechanism built on a headless fragment. Every startActivityForResult
 * overload ends in one that fetches or attaches a SyActivityForResultFragment, registers the
 * listener under a request code and starts the activity from that fragment. The result then comes
 * back to the fragment and from there to the listener. makeBundle, makeIntent and the
 * getSerializable family are the write and read sides of the same extras convention.
 */
package com.torritor.sy.sdk.core.utils.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.torritor.sy.sdk.core.base.ActivityResult;

import java.io.Serializable;

public class ActUtil {
    /**
     * Fragment tag that lets getFragment find and reuse the helper fragment already attached to an
     * activity instead of adding a second one.
     */
    public static final String SY_ACTIVITY_FOR_RESULT = "sy-activity-for-result";
    /**
     * The only extras key the entity helpers write and read; a value put under any other key is
     * invisible to getSerializable.
     */
    public static final String RESULT_ENTITY_KEY = "result_entity";

    public static void startActivity(Context context, Class<?> clazz) {
        startActivity(context, clazz, (Bundle) null);
    }

    /**
     * Builds the bundle the same way as makeBundle; a null entity still yields a bundle, holding
     * null under the key.
     */
    public static <T extends Serializable> void startActivity(Context context, Class<?> clazz, T entity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(RESULT_ENTITY_KEY, entity);
        startActivity(context, clazz, bundle);
    }

    public static void startActivity(Context context, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) intent.putExtras(bundle);
        // A non-Activity context (the Application, a service, a wrapper) has no task to join, so
        // starting an activity from it needs FLAG_ACTIVITY_NEW_TASK or the platform throws.
        if (!(context instanceof Activity)) {
            //see definition of FLAG_ACTIVITY_NEW_TASK
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public static void startActivityForResult(Activity context, Class<?> clazz, OnSyActivityResultListener activityResultListener) {
        startActivityForResult(context, clazz, (Bundle) null, activityResultListener);
    }

    public static <T extends Serializable> void startActivityForResult(Activity context, Class<?> clazz, T entity, OnSyActivityResultListener activityResultListener) {
        startActivityForResult(context, clazz, makeBundle(entity), activityResultListener);
    }

    public static void startActivityForResult(Activity context, Class<?> clazz, Bundle bundle, OnSyActivityResultListener activityResultListener) {
        Intent intent = new Intent(context, clazz);
        if (bundle != null) intent.putExtras(bundle);
        startActivityForResult(context, intent, activityResultListener);
    }


    /**
     * The listener is registered before the launch so a result never arrives without one; if the
     * launch throws, for example because no activity matches the intent, the listener is removed
     * again and the exception is rethrown.
     */
    public static void startActivityForResult(Activity context, Intent intent, OnSyActivityResultListener activityResultListener) {
        SyActivityForResultFragment fragment = getFragment(context);
        int key = fragment.registerCallback(activityResultListener);
        try {
            fragment.startActivityForResult(intent, key);
        } catch (RuntimeException e) {
            fragment.unregisterCallback(key);
            throw e;
        }
    }

    /**
     * Same flow with a caller-chosen request code; a listener already stored under that key is
     * replaced.
     */
    public static void startActivityForResult(Activity context, Intent intent, int key, OnSyActivityResultListener activityResultListener) {
        SyActivityForResultFragment fragment = getFragment(context);
        fragment.registerCallback(key, activityResultListener);
        try {
            fragment.startActivityForResult(intent, key);
        } catch (RuntimeException e) {
            fragment.unregisterCallback(key);
            throw e;
        }
    }

    private static SyActivityForResultFragment getFragment(Activity context) {
        FragmentManager fragmentManager = context.getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(SY_ACTIVITY_FOR_RESULT);
        if (fragment == null) {
            fragment = new SyActivityForResultFragment();
            // executePendingTransactions makes the add take effect at once, so the fragment is
            // attached before startActivityForResult is called on it. commitAllowingStateLoss lets
            // the add go through even after the activity state was saved.
            fragmentManager.beginTransaction().add(fragment, SY_ACTIVITY_FOR_RESULT).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return (SyActivityForResultFragment) fragment;
    }

    public static <T extends Serializable> Intent makeIntent(T entity) {
        Intent intent = new Intent();
        intent.putExtras(makeBundle(entity));
        return intent;
    }

    /**
     * The class from getResultClass is used only to choose the class loader for deserialization.
     */
    public static <T extends Serializable> T getResultIntentEntity(ActivityResult<T> activityResult, Intent data) {
        return getSerializable(activityResult.getResultClass(), data);
    }

    /**
     * Returns null when the intent, its extras or the entity is missing; the defaultT overloads
     * return defaultT in those cases instead.
     */
    public static <T extends Serializable> T getSerializable(Class<T> clazz, Intent intent) {
        if (intent == null) return null;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return null;
        return getSerializable(clazz, bundle);
    }

    public static <T extends Serializable> T getSerializable(Class<T> clazz, Intent intent, T defaultT) {
        if (intent == null) return defaultT;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return defaultT;
        return getSerializable(clazz, bundle, defaultT);
    }

    public static <T extends Serializable> T getSerializable(Class<T> clazz, Bundle bundle) {
        if (bundle == null) return null;
        // Setting the class loader lets the bundle deserialize an entity class the default loader
        // cannot see. The cast is unchecked, so a value of another type fails with
        // ClassCastException where the caller assigns it.
        bundle.setClassLoader(clazz.getClassLoader());
        return (T) bundle.getSerializable(RESULT_ENTITY_KEY);
    }

    public static <T extends Serializable> T getSerializable(Class<T> clazz, Bundle bundle, T defaultT) {
        if (bundle == null) return defaultT;
        bundle.setClassLoader(clazz.getClassLoader());
        Serializable entity = bundle.getSerializable(RESULT_ENTITY_KEY);
        if (entity == null) return defaultT;
        return (T) entity;
    }

    public static <T extends Serializable> Bundle makeBundle(T entity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(RESULT_ENTITY_KEY, entity);
        return bundle;
    }

    /**
     * onResume重新开启GLSurfaceView渲染
     */
    public static void onGLSurfaceViewResume(Activity context) {
        // Only the first child of the content view is searched, and only its direct children, so a
        // GLSurfaceView nested deeper is not resumed; any exception, such as the content view not
        // being a FrameLayout, is printed and swallowed.
        try {
            FrameLayout content = (FrameLayout) context.findViewById(android.R.id.content);
            if (content.getChildCount() > 0) {
                View view = content.getChildAt(0);
                if (view instanceof FrameLayout) {
                    int childCount = ((FrameLayout) view).getChildCount();
                    if (childCount > 0) {
                        for (int i = 0; i < childCount; i++) {
                            View childView = ((FrameLayout) view).getChildAt(i);
                            if (childView instanceof GLSurfaceView) {
                                //设置GLSurfaceView总是被渲染
                                ((GLSurfaceView) childView).setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                                //恢复GLSurfaceView
                                ((GLSurfaceView) childView).onResume();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 跳转外部浏览器
     */
    public static void startUriActivity(Activity activity, Uri uri) {
        // Started from the activity itself, so no new-task flag is needed; if no app can open the
        // uri the exception reaches the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Log.w("sy-ActUtil-util", "startUriActivity: " + activity + "-->" + intent);
        activity.startActivity(intent);
    }
}
