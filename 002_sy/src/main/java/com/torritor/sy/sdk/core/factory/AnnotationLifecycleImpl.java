/*
 * Relays activity lifecycle callbacks to the Lifecycle entries held by SyGlobalUtils. Each
 * override maps its callback to one SyLifeType and calls dispatch, which invokes every registered
 * Lifecycle with that type and the activity. Only the type and activity travel; bundles, intents,
 * request and result codes, permission arrays and configurations are dropped.
 */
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

public class AnnotationLifecycleImpl extends AbstractLifecycleManager
        implements ModelFactory, ActivityInit {


    /**
     * The list is fetched from SyGlobalUtils on each event, so entries registered later still get
     * later events; a null or empty list makes the call a no-op. Entries run in iteration order,
     * and an exception thrown by one stops the rest.
     */
    private void dispatch(SyLifeType type, Activity activity) {
        Collection<Lifecycle> lifecycleList =
                SyGlobalUtils.instance().getLifecycleList();
        if (ListUtil.isNotEmpty(lifecycleList)) {
            for (Lifecycle lifecycle : lifecycleList) {
                lifecycle.invoke(type, activity);
            }
        }
    }


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        dispatch(SyLifeType.onCreate, activity);
    }


    @Override
    public void onStart(Activity activity) {
        dispatch(SyLifeType.onStart, activity);
    }


    @Override
    public void onResume(Activity activity) {
        dispatch(SyLifeType.onResume, activity);
    }


    @Override
    public void onPause(Activity activity) {
        dispatch(SyLifeType.onPause, activity);
    }


    @Override
    public void onStop(Activity activity) {
        dispatch(SyLifeType.onStop, activity);
    }


    @Override
    public void onRestart(Activity activity) {
        dispatch(SyLifeType.onRestart, activity);
    }


    @Override
    public void onDestroy(Activity activity) {
        dispatch(SyLifeType.onDestroy, activity);
    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        dispatch(SyLifeType.onNewIntent, activity);
    }


    @Override
    public void onActivityResult(
            Activity activity, int requestCode, int resultCode, Intent data
    ) {
        // requestCode, resultCode and data are not passed on; a Lifecycle sees only the type and
        // the activity.
        dispatch(SyLifeType.onActivityResult, activity);
    }


    @Override
    public void onRequestPermissionsResult(
            Activity activity, int requestCode, String[] permissions, int[] grantResults
    ) {
        // Likewise, permission names and grant results are not forwarded.
        dispatch(SyLifeType.onRequestPermissionsResult, activity);
    }


    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        dispatch(SyLifeType.onConfigurationChanged, activity);
    }


    @Override
    public void onBackPressed(Activity activity) {
        dispatch(SyLifeType.onBackPressed, activity);
    }


    /**
     * Only the initActivity event is dispatched. syInitConfig is ignored and callback is never invoked
     * here.
     */
    @Override
    public void init(Activity activity, SyInitConfig syInitConfig, InitCallback callback) {
        dispatch(SyLifeType.initActivity, activity);
    }


}
