/*
 * A Context that keeps the host context as its base but answers resources, assets and theme from a
 * plugin Resources object. It also hands out a layout inflater bound to itself. Views inflated
 * through that inflater resolve layouts, strings and theme attributes against the plugin, while
 * all other services come from the host.
 */
package com.plugin.sy.base.res;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

public class PluginContextThemeWrapper extends ContextWrapper {
    /**
     * Returned by getResources as given, even when null; only getAssets falls back to the base
     * context in that case.
     */
    private final Resources mResources;
    private final Resources.Theme mTheme; // 直接使用final确保安全发布
    private volatile LayoutInflater mInflater; // 仅此处使用volatile+双重检查锁定
    private final Object mInflaterLock = new Object(); // 初始化锁

    public PluginContextThemeWrapper(Context base, int themeRes, Resources pluginResources) {
        super(base);
        this.mResources = pluginResources;
        this.mTheme = createTheme(base, pluginResources); // 在构造器中初始化主题
    }

    /**
     * Creates a new theme from the plugin resources, then setTo copies the base theme's applied
     * styles so that host theme attributes still resolve. If the plugin resources are null, or
     * anything throws, the base context's own theme object is returned and shared.
     */
    private Resources.Theme createTheme(Context base, Resources pluginResources) {
        Resources.Theme theme;
        if (pluginResources != null) {
            try {
                theme = pluginResources.newTheme();
                Resources.Theme baseTheme = base.getTheme();
                if (baseTheme != null) {
                    theme.setTo(baseTheme);
                }
            } catch (Exception e) {
                theme = base.getTheme();
            }
        } else {
            theme = base.getTheme();
        }
        return theme;
    }

    @Override
    public Resources getResources() {
        return mResources;
    }

    @Override
    public AssetManager getAssets() {
        return mResources != null ? mResources.getAssets() : super.getAssets();
    }

    @Override
    public Resources.Theme getTheme() {
        return mTheme;
    }

    @Override
    public Object getSystemService(String name) {
        // Only the layout inflater service is overridden. It is cloned from the base context's
        // inflater with this wrapper as its context, then created once and reused.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            // 第一重检查（无锁）
            LayoutInflater inflater = mInflater;
            if (inflater == null) {
                synchronized (mInflaterLock) {
                    // 第二重检查（加锁后）
                    inflater = mInflater;
                    if (inflater == null) {
                        inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
                        mInflater = inflater;
                    }
                }
            }
            return inflater;
        }
        return super.getSystemService(name);
    }
}
