/*
 * Base activity that hands out plugin resources when PluginEntry has them, and forces font scale
 * to 1.0 on whichever Resources it returns, so the system font size setting does not scale text.
 * setPluginContentView tries three ways to inflate a layout, in order: PluginEntry's own inflater,
 * then an inflater over a PluginContextThemeWrapper built on the plugin resources, then the plain
 * setContentView. A failure in either plugin attempt is logged and the next attempt is tried.
 */
package com.torritor.sy.sdk.plugin.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;

import com.plugin.sy.base.res.PluginContextThemeWrapper;
import com.plugin.sy.base.res.PluginEntry;

/**
 * 基类，兼容插件包单独支持资源启动
 *
 */
public abstract class PluginResActivity extends Activity {

    private static final String TAG = "sy-PluginResActivity";

    @Override
    public Resources getResources() {
        Resources pluginRes = PluginEntry.getPluginResources();
        if (null != pluginRes) {
            // This runs on every getResources call, so the font scale is reapplied each time
            // anything asks for resources. The activity's own resources get the same treatment
            // below when there are no plugin resources.
            Configuration config = new Configuration();
            config.fontScale = 1.0f;
            pluginRes.updateConfiguration(config,pluginRes.getDisplayMetrics());
            return pluginRes;
        }
        final Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.fontScale = 1.0f;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    protected void setPluginContentView(int layoutResID) {
        try {
            LayoutInflater pluginInflater = PluginEntry.getPluginLayoutInflater(this);
            if (pluginInflater != null) {
                // With a null parent the inflater does not apply the root's layout params from the
                // XML. setContentView(View) then gives the view full-window params.
                setContentView(pluginInflater.inflate(layoutResID, null));
                return;
            }
        } catch (Exception e) {
            Log.w(TAG, "setPluginContentView: PluginEntry inflater inflate 失败, layoutResId=0x"
                    + Integer.toHexString(layoutResID), e);
        }

        // Reached when PluginEntry returned no inflater or the first inflate threw.
        Resources pluginRes = PluginEntry.getPluginResources();
        if (pluginRes != null) {
            try {
                Context themeContext = new PluginContextThemeWrapper(this, 0, pluginRes);
                LayoutInflater inflater = LayoutInflater.from(themeContext);
                setContentView(inflater.inflate(layoutResID, null));
                return;
            } catch (Exception e) {
                Log.w(TAG, "setPluginContentView: PluginContextThemeWrapper inflate 失败, layoutResId=0x"
                        + Integer.toHexString(layoutResID), e);
            }
        }
        // Reached when there are no plugin resources or the wrapper inflate threw. The layout id
        // is then resolved the ordinary way for this activity.
        setContentView(layoutResID);
    }
}
