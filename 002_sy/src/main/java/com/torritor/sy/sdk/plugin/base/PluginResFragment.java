/*
 * Gives fragments a LayoutInflater that reads plugin resources. It tries PluginEntry's inflater
 * first, then one over a PluginContextThemeWrapper on the plugin resources, the same order
 * PluginResActivity.setPluginContentView uses. The caller's inflater is returned when the fragment
 * has no activity, when no plugin source exists, or when building the wrapper throws.
 */
package com.torritor.sy.sdk.plugin.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;

import com.plugin.sy.base.res.PluginContextThemeWrapper;
import com.plugin.sy.base.res.PluginEntry;

public class PluginResFragment extends Fragment {

    protected LayoutInflater getPluginLayoutInflater(LayoutInflater inflater) {
        Activity activity = getActivity();
        // getActivity is null before attach and after detach, and no plugin lookup is made then.
        if (activity == null) {
            return inflater;
        }

        LayoutInflater pluginInflater = PluginEntry.getPluginLayoutInflater(activity);
        if (pluginInflater != null) {
            return pluginInflater;
        }

        if (PluginEntry.getPluginResources() != null) {
            try {
                Context themeContext =
                        new PluginContextThemeWrapper(
                                activity, 0, PluginEntry.getPluginResources());
                return LayoutInflater.from(themeContext);
            } catch (Exception ex) {
                // 失败时回退到传入的 inflater
            }
        }
        return inflater;
    }
}
