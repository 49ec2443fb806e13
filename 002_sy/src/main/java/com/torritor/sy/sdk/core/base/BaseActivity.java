/*
 * Base class for the SDK's activities. It hands each instance to SyGlobalUtils.event() in onCreate
 * and takes it back in onDestroy. It serves plugin resources whenever PluginEntry provides them,
 * and pins font scale to 1 on whichever resources it returns. On every resume it calls
 * ActUtil.onGLSurfaceViewResume on the init main activity held by SyGlobalUtils, when one is set.
 */
package com.torritor.sy.sdk.core.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.plugin.sy.base.res.PluginEntry;

import java.io.Serializable;

public abstract class BaseActivity extends FragmentActivity {
    private static final String TAG = "sy-BaseActivity";

    /**
     * Wraps data in an Intent through ActUtil.makeIntent and reports it with the result code
     * carried by the ActivityResult, so callers pass a typed result instead of a raw int.
     */
    public <T extends Serializable> void setResult(ActivityResult<T> result, T data) {
        Intent intent = ActUtil.makeIntent(data);
        setResult(result.getResultCode(), intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       
        // Called before super.onCreate; the matching exitEventRemoveActivity call is in onDestroy.
        SyGlobalUtils.event().exitEventRecordActivity(this);
        
        super.onCreate(savedInstanceState);
        
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public Resources getResources() {
        // Runs on every resource lookup, so updateConfiguration is applied each time. A system
        // font-size setting is overridden again on each call, and sp text stays at its design size
        // on both the plugin branch and the fallback branch.
        Resources pluginResources = PluginEntry.getPluginResources();
        
        if (pluginResources != null) {
            Configuration configuration = new Configuration();
            configuration.fontScale = 1f;
            pluginResources.updateConfiguration(configuration, pluginResources.getDisplayMetrics());
            return pluginResources;
        } else {
            Resources superResources = super.getResources();
            Configuration configuration = new Configuration();
            configuration.fontScale = 1f;
            superResources.updateConfiguration(configuration, superResources.getDisplayMetrics());
            return superResources;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
       
        Activity initMainActivity = SyGlobalUtils.instance().getInitMainActivity();
        if (initMainActivity != null) {
            ActUtil.onGLSurfaceViewResume(initMainActivity);
        }
    }

    @Override
    protected void onDestroy() {
       
        // notifyFloatStatusCheck runs while this activity is still in the event record, before
        // exitEventRemoveActivity and super.onDestroy.
        SyGlobalUtils.event().notifyFloatStatusCheck();
        
       
        SyGlobalUtils.event().exitEventRemoveActivity(this);
        
        super.onDestroy();
    }
}
