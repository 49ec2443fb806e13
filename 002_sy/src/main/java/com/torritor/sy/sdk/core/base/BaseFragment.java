/*
 * Fragment base that forwards navigation and result calls to its host through the
 * FragmentActivityEvent interface, and inflates layouts from plugin resources when they exist. The
 * host reference is set in onAttach by casting the context, so the hosting activity must implement
 * FragmentActivityEvent. Before attach, every forwarding method does nothing. Inflation tries
 * PluginEntry's inflater first, then an inflater built on plugin resources, then the plain
 * inflater of the fragment's context.
 */
package com.torritor.sy.sdk.core.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.plugin.sy.base.res.PluginContextThemeWrapper;
import com.plugin.sy.base.res.PluginEntry;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment {
    private static final String TAG = "sy-BaseFragment";
    
    /**
     * Host reference assigned in onAttach; it is null until then, which is why every forwarding
     * method checks it.
     */
    protected FragmentActivityEvent activityEvent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the hosting activity does not implement
        // FragmentActivityEvent.
        activityEvent = (FragmentActivityEvent) context;
    }

    /**
     * 获取插件的 LayoutInflater
     * @return 插件的 LayoutInflater，如果不可用则返回默认的
     */
    protected LayoutInflater getPluginLayoutInflater() {
        Context context = getContext();
        // getContext is null when the fragment is not attached; callers then get null instead of a
        // fallback inflater.
        if (context == null) {
            Log.w(TAG, "getPluginLayoutInflater: context is null");
            return null;
        }
        
        // 方案1: 优先使用 PluginEntry 提供的方式
        LayoutInflater pluginInflater = PluginEntry.getPluginLayoutInflater(context);
        if (pluginInflater != null) {
            return pluginInflater;
        }
        
        // 方案2: 使用插件资源创建 LayoutInflater
        Resources pluginResources = PluginEntry.getPluginResources();
        if (pluginResources != null) {
            try {
                // Wraps the fragment's context with plugin resources and theme 0, so the inflater
                // reads layouts from the plugin; if construction throws, the method falls through
                // to the default inflater.
                Context pluginContext = new PluginContextThemeWrapper(context, 0, pluginResources);
                return LayoutInflater.from(pluginContext);
            } catch (Exception e) {
                Log.w(TAG, "getPluginLayoutInflater: 创建 PluginContextThemeWrapper 失败", e);
            }
        }
        
        // 方案3: 降级使用默认 LayoutInflater
        Log.w(TAG, "getPluginLayoutInflater: 插件资源不可用，使用默认 LayoutInflater");
        // Reached when neither plugin path produced an inflater; a layout ID that only exists in
        // plugin resources can then throw in inflate, which inflatePluginLayout catches.
        return LayoutInflater.from(context);
    }

    /**
     * 使用插件 LayoutInflater 加载布局
     * @param layoutResId 布局资源 ID
     * @param root 父容器
     * @param attachToRoot 是否附加到父容器
     * @return 加载的布局视图，失败时返回 null
     */
    protected View inflatePluginLayout(int layoutResId, ViewGroup root, boolean attachToRoot) {
        // Null here only when the fragment has no context. Inflate errors are logged with the ID
        // in hex and also become null, so callers such as onCreateView must handle a null view.
        LayoutInflater inflater = getPluginLayoutInflater();
        if (inflater == null) {
            return null;
        }
        
        try {
            return inflater.inflate(layoutResId, root, attachToRoot);
        } catch (Exception e) {
            Log.e(TAG, "inflatePluginLayout: inflate 失败, layoutResId=0x" + Integer.toHexString(layoutResId), e);
            return null;
        }
    }

    public void finish(){
        if (activityEvent != null){
            activityEvent.finish();
        }
    }

    protected void replace(BaseFragment fragment) {
        if (activityEvent != null){
            activityEvent.replace(fragment);
        }
    }

    protected void add(BaseFragment fragment) {
        if (activityEvent != null){
            activityEvent.add(fragment);
        }
    }

    protected void remove(BaseFragment fragment) {
        if (activityEvent != null){
            activityEvent.remove(fragment);
        }
    }

    public void setResult(int resultCode){
        if (activityEvent != null){
            activityEvent.setResult(resultCode);
        }
    }

    public void setResult(int resultCode, Intent data){
        if (activityEvent != null){
            activityEvent.setResult(resultCode, data);
        }
    }

    public <T extends Serializable> void setResult(ActivityResult<T> result, T data){
        if (activityEvent != null){
            // Same typed result as BaseActivity.setResult, but routed to the host through
            // activityEvent, and skipped entirely before attach.
            Intent intent = ActUtil.makeIntent(data);
            activityEvent.setResult(result.getResultCode(), intent);
        }
    }

    /**
     * The base answers false; subclasses return true when they handle the back press themselves.
     */
    public boolean onBackPressed(){
        return false;
    }
}
