package com.torritor.sy.sdk.core.factory;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.listener.ActivityInit;
import com.torritor.sy.sdk.core.listener.InitCallback;
import com.torritor.sy.sdk.core.utils.ListUtil;
import com.torritor.sy.sdk.core.utils.lifecycle.Lifecycle;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.plugin.sy.base.core.model.SyInitConfig;

import java.util.Collection;

/**
 * Turns each activity callback into a SyLifeType and passes it, with the activity, to every
 * Lifecycle held by SyGlobalUtils. Extra arguments such as the Bundle, Intent, request codes and
 * grant results are not forwarded.
 */
public class AnnotationLifecycleImpl extends AbstractLifecycleManager
        implements ModelFactory, ActivityInit {


    /**
     * A null or empty lifecycle list makes every callback a no-op. Dispatch follows the
     * collection's iteration order.
     */
    private void make(SyLifeType type, Activity activity) {
        Collection<Lifecycle> lifecycleList =
                SyGlobalUtils.instance().getLifecycleList();
        if (ListUtil.isNotEmpty(lifecycleList)) {
            for (Lifecycle lc : lifecycleList) {
                lc.invoke(type, activity);
            }
        }
    }


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        make(SyLifeType.onCreate, activity);
    }


    @Override
    public void onStart(Activity activity) {
        make(SyLifeType.onStart, activity);
    }


    @Override
    public void onResume(Activity activity) {
        make(SyLifeType.onResume, activity);
    }


    @Override
    public void onPause(Activity activity) {
        make(SyLifeType.onPause, activity);
    }


    @Override
    public void onStop(Activity activity) {
        make(SyLifeType.onStop, activity);
    }


    @Override
    public void onRestart(Activity activity) {
        make(SyLifeType.onRestart, activity);
    }


    @Override
    public void onDestroy(Activity activity) {
        make(SyLifeType.onDestroy, activity);
    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        make(SyLifeType.onNewIntent, activity);
    }


    @Override
    public void onActivityResult(
            Activity activity, int requestCode, int resultCode, Intent data
    ) {
        make(SyLifeType.onActivityResult, activity);
    }


    @Override
    public void onRequestPermissionsResult(
            Activity activity, int requestCode, String[] permissions, int[] grantResults
    ) {
        make(SyLifeType.onRequestPermissionsResult, activity);
    }


    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        make(SyLifeType.onConfigurationChanged, activity);
    }


    @Override
    public void onBackPressed(Activity activity) {
        make(SyLifeType.onBackPressed, activity);
    }


    /**
     * Only the initActivity event is dispatched. obj is ignored and callback is never invoked
     * here.
     */
    @Override
    public void init(Activity activity, SyInitConfig obj, InitCallback callback) {
        make(SyLifeType.initActivity, activity);
    }


}
