/*
 * Host activity that shows BaseFragments inside one FrameLayout container and can shrink that
 * container to a fraction of the screen. The content layout is inflated in onCreate through a
 * chain of plugin-aware fallbacks, and getContainer builds the container on the fly if the layout
 * lacks it. Replace, add and remove go through FragmentTransactionUtil only while
 * isFragmentTransactionSafe holds. That check depends on the alive and stateSaved flags, which the
 * lifecycle callbacks set and clear, and on the FragmentManager's own state. smallContainer
 * records the chosen SizeType, sizes the container and installs a ContainerSafeAreaHelper;
 * configuration changes re-apply both.
 */
package com.torritor.sy.sdk.core.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.fragment.FragmentTransactionUtil;
import com.torritor.sy.sdk.core.web.AndroidBug5497Workaround;
import com.torritor.sy.sdk.core.web.third.LoadConfig.SizeType;
import com.plugin.sy.base.res.PluginContextThemeWrapper;
import com.plugin.sy.base.res.PluginEntry;

public abstract class ContainerActivity extends BaseActivity implements FragmentActivityEvent {

    private static final String TAG = "sy-ContainerActivity";
    /**
     * True from onCreate until onDestroy; it is one of the conditions for allowing fragment
     * transactions.
     */
    private boolean alive = false;
    /**
     * True between onSaveInstanceState and the next onStart or configuration change, and again
     * after onDestroy. While true, transactions are skipped, since committing after state is saved
     * throws IllegalStateException in the support library.
     */
    private boolean stateSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alive = true;
        // The layout comes from contentViewRes, so an override must still contain a view with the
        // getContainerId ID, or getContainer will build a fallback.
        setPluginContentView(contentViewRes());

        try {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e){
            Log.w(TAG, "overridePendingTransition 失败: " + e.getMessage());
        }
        AndroidBug5497Workaround.assistActivity(this);
        // Default true: the content root, the sy_fl_panel view and the status bar all turn
        // transparent.
        if (transparentBackground()){
            View view = findViewById(android.R.id.content);
            if (view != null) {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            setPanelColor(Color.TRANSPARENT);
        }
    }

    protected void setPluginContentView(int layoutResId) {
        // Tries four ways in order and stops at the first one that reaches setContentView without
        // throwing; each failed step's exception is only logged.
        Log.d(TAG, "setPluginContentView 开始, layoutResId=0x" + Integer.toHexString(layoutResId));
        
        // 方案1: 优先使用 PluginEntry 提供的方式
        try {
            LayoutInflater pluginInflater = PluginEntry.getPluginLayoutInflater(this);
            if (pluginInflater != null) {
                Log.d(TAG, "方案1: 使用 PluginEntry.getPluginLayoutInflater");
                // Inflated with a null root, so the root's layout attributes are not resolved
                // against a parent; setContentView(View) gives the view match-parent parameters
                // instead.
                View view = pluginInflater.inflate(layoutResId, null);
                setContentView(view);
                Log.d(TAG, "方案1: 插件布局加载成功");
                return;
            }
        } catch (Exception e) {
            Log.w(TAG, "方案1失败: " + e.getMessage());
        }
        
        // 方案2: 使用 PluginEntry 的插件资源来创建 LayoutInflater
        try {
            Resources pluginResources = PluginEntry.getPluginResources();
            if (pluginResources != null) {
                Log.d(TAG, "方案2: 使用 PluginEntry.getPluginResources 直接创建 LayoutInflater");
                // Theme 0 on the wrapper, so the view takes plugin resources but no explicit
                // theme.
                Context pluginContext = new PluginContextThemeWrapper(this, 0, pluginResources);
                LayoutInflater inflater = LayoutInflater.from(pluginContext);
                View view = inflater.inflate(layoutResId, null);
                setContentView(view);
                Log.d(TAG, "方案2: 插件布局加载成功");
                return;
            }
        } catch (Exception e) {
            Log.w(TAG, "方案2失败: " + e.getMessage());
        }
        
        // 方案3: 降级使用 Application 的 Resources
        try {
            getApplicationContext().getResources();
            Log.d(TAG, "方案3: 尝试使用 Application Resources");
            // Inflates against the application context, so the activity theme does not apply to
            // this view.
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view = inflater.inflate(layoutResId, null);
            setContentView(view);
            Log.d(TAG, "方案3: Application 布局加载成功");
            return;
        } catch (Exception e) {
            Log.w(TAG, "方案3失败: " + e.getMessage());
        }
        
        // 方案4: 最终降级使用默认方式
        try {
            Log.d(TAG, "方案4: 使用默认 setContentView");
            // Uses the activity's own getResources, which BaseActivity points at plugin resources
            // when they are available.
            setContentView(layoutResId);
            Log.d(TAG, "方案4: 默认方式加载成功");
        } catch (Exception e) {
            Log.e(TAG, "方案4失败: " + e.getMessage(), e);
            // 所有方案都失败了，创建一个最小的保底布局
            Log.e(TAG, "所有布局加载方案都失败，创建保底空布局");
            // Last resort: an empty FrameLayout carrying the container ID, so later fragment
            // transactions still have a target.
            FrameLayout fallbackLayout = new FrameLayout(this);
            fallbackLayout.setId(getContainerId());
            setContentView(fallbackLayout);
            
            Log.w(TAG, "已创建保底 Fragment 容器, containerId=0x" + Integer.toHexString(getContainerId()) 
                    + "，部分样式可能受影响");
        }
    }
    /**
     * Subclasses override this to use another layout; that layout should contain a view with the
     * getContainerId ID.
     */
    protected int contentViewRes() {
        return R.layout.sy_activity_web_container;
    }

    protected int getContainerId() {
        return R.id.sy_fl_web_container;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after super, so it blocks replace, add and remove. onStart and
        // onConfigurationChanged clear it again.
        stateSaved = true;
        Log.d(TAG, "onSaveInstanceState called - Fragment transactions will be blocked");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back from the background: fragment transactions may run again.
        stateSaved = false;
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(TAG, "onConfigurationChanged called - resetting stateSaved flag");
        stateSaved = false;

        // 重新应用容器大小，以适应新的屏幕方向
        FrameLayout container = getContainer();
        // Re-sizing is posted to the container instead of running inside the callback, and only
        // when smallContainer has chosen a size; otherwise only the safe-area padding is
        // refreshed.
        if (containerSizeType != null && container != null) {
            container.post(() -> {
                applyContainerSizeType(containerSizeType);
                refreshContainerSafeArea();
            });
        } else {
            refreshContainerSafeArea();
        }

        Log.d(TAG, "Configuration changed - orientation: " +
              (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait") +
              ", fontScale: " + newConfig.fontScale + ", screenSize: " + newConfig.screenLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is removed after super.onDestroy; it unregisters its listeners from the
        // container.
        destroyContainerSafeArea();
        alive = false;
        // Block any further fragment transactions
        stateSaved = true;
    }

    protected void setPanelColor(int color){
        // The status bar colour also changes only when the layout has sy_fl_panel.
        View view = findViewById(R.id.sy_fl_panel);
        if (view != null) {
            view.setBackgroundColor(color);
            Window window = getWindow();
            window.setStatusBarColor(color);
        }
    }

    protected FrameLayout getContainer() {
        int containerId = getContainerId();
        // Looked up on each call. A fallback created below carries the same ID, so later calls
        // find it instead of creating another.
        FrameLayout container = findViewById(containerId);
        if (container != null) {
            return container;
        }
        
        // 容器未找到，动态创建保底容器
        Log.e(TAG, "未找到 Fragment 容器, containerId=0x" + Integer.toHexString(containerId) 
                + "，动态创建保底容器");
        
        container = new FrameLayout(this);
        container.setId(containerId);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        container.setLayoutParams(layoutParams);
        
        // 将容器添加到 content view 中
        View contentView = findViewById(android.R.id.content);
        // The fallback is added as an extra child of the content root, alongside the existing
        // content.
        if (contentView instanceof ViewGroup) {
            ((ViewGroup) contentView).addView(container);
        } else {
            // 如果 contentView 不是 ViewGroup，直接 setContentView
            setContentView(container);
        }
        
        return container;
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void replace(BaseFragment fragment){
        if (!isFragmentTransactionSafe()) {
            Log.w(TAG, "Fragment replace blocked due to unsafe state");
            return;
        }

        // safeReplace reports failure as false; the fragment class name is logged and no exception
        // reaches the caller.
        boolean success = FragmentTransactionUtil.safeReplace(this, getContainerId(), fragment, null);
        if (!success) {
            Log.e(TAG, "Failed to replace fragment: " + fragment.getClass().getSimpleName());
        }
    }

    @Override
    public void add(BaseFragment fragment) {
        if (!isFragmentTransactionSafe()) {
            Log.w(TAG, "Fragment add blocked due to unsafe state");
            return;
        }

        boolean success = FragmentTransactionUtil.safeAdd(this, getContainerId(), fragment, null);
        if (!success) {
            Log.e(TAG, "Failed to add fragment: " + fragment.getClass().getSimpleName());
        }
    }

    @Override
    public void remove(BaseFragment fragment) {
        if (!isFragmentTransactionSafe()) {
            Log.w(TAG, "Fragment remove blocked due to unsafe state - alive: " + alive +
                      ", stateSaved: " + stateSaved + ", isFinishing: " + isFinishing() +
                      ", isDestroyed: " + isDestroyed());
            return;
        }

        boolean success = FragmentTransactionUtil.safeRemove(this, fragment);
        if (!success) {
            Log.e(TAG, "Failed to remove fragment: " + fragment.getClass().getSimpleName());
        }
    }

    /**
     * Height-to-width ratio used by SMALL, so the height is three quarters of the width.
     */
    public static final double rate = 0.75;
    /**
     * SMALL in portrait: width is 90% of screen width. LANDSCAPE_RATIO below: in landscape, height
     * is 85% of screen height.
     */
    public static final double PORTRAIT_RATIO = 0.9;
    public static final double LANDSCAPE_RATIO = 0.85;
    /**
     * Last size passed to smallContainer, kept so onConfigurationChanged can recompute it for the
     * new orientation; null until the first call.
     */
    private SizeType containerSizeType;
    private ContainerSafeAreaHelper containerSafeAreaHelper;

    /**
     * true selects NORMAL (full size) and false selects SMALL.
     */
    protected void smallContainer(boolean big){
        smallContainer(big ? SizeType.NORMAL : SizeType.SMALL);
    }

    protected void smallContainer(SizeType type){
        this.containerSizeType = type;
        applyContainerSizeType(type);
        // Safe-area padding follows the sizing, because the helper only adds inset padding while
        // the container is MATCH_PARENT in both dimensions.
        applyFullscreenContainerSafeArea();
    }

    private void applyContainerSizeType(SizeType type){
        switch (type){
            case NORMAL:
                resetContainerSize();
                break;
            case SMALL:
                // Example on a 1080 x 2400 portrait screen: width 1080*0.9=972 and height
                // 972*0.75=729. In landscape with heightPixels 1080: height 918 and width
                // 918/0.75=1224.
                smallContainer(isLandscape() ? LANDSCAPE_RATIO : PORTRAIT_RATIO, rate);
                break;
            case MEDIUM_SMALL:
                // In landscape this uses the full screen height with aspect 0.7: heightPixels 1080
                // gives height 1080 and width (int)(1080/0.7)=1542.
                smallContainer(isLandscape() ? 1 : PORTRAIT_RATIO, 0.7);
                break;
        }
    }

    private void resetContainerSize() {
        FrameLayout container = getContainer();
        ViewGroup.LayoutParams params = container.getLayoutParams();
        // Skips setLayoutParams when the container is already full size, avoiding an extra layout
        // request.
        if (params.width == ViewGroup.LayoutParams.MATCH_PARENT &&
            params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            return;
        }
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);
    }

    protected boolean isLandscape() {
        return SyGlobalUtils.syUtil().isLandscape(this);
    }

    private boolean isFragmentTransactionSafe() {
        // Check if activity is alive and state is not saved
        if (!alive || stateSaved || isFinishing() || isDestroyed()) {
            return false;
        }

        // Additional check for FragmentManager's state
        try {
            // Even with the local flags clear, the FragmentManager can report saved state on its
            // own, so its flag is checked too; an exception here counts as unsafe.
            return !getSupportFragmentManager().isStateSaved();
        } catch (Exception e) {
            Log.e(TAG, "Exception checking FragmentManager state", e);
            return false;
        }
    }

    /**
     * 按比例缩小容器，height=width*aspectRatio，aspectRatio=1 为正方形
     * @param ratio       竖屏时为宽度比例，横屏时为高度比例
     * @param aspectRatio 高宽比
     */
    protected void smallContainer(double ratio, double aspectRatio) {
        int width;
        int height;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (!isLandscape()){ // portrait
            // The int casts truncate, so both sizes round down.
            width  = (int) (dm.widthPixels * ratio);
            height = (int) (width * aspectRatio);
        }else{ // landscape
            height  = (int) (dm.heightPixels * ratio);
            // In landscape the width follows from the height divided by aspectRatio, so the
            // height-to-width ratio matches portrait.
            width = (int) (height / aspectRatio);
        }

        ViewGroup.LayoutParams layoutParams = getContainer().getLayoutParams();
        layoutParams.width =  width;
        layoutParams.height = height;

        // getContainer is called twice; both calls return the same view once the container exists.
        getContainer().setLayoutParams(layoutParams);
    }

    protected boolean transparentBackground(){
        return true;
    }

    protected void applyFullscreenContainerSafeArea() {
        if (containerSafeAreaHelper == null) {
            FrameLayout container = getContainer();
            if (container == null) {
                return;
            }
            containerSafeAreaHelper = new ContainerSafeAreaHelper(this, container);
        }
        containerSafeAreaHelper.apply();
    }

    private void destroyContainerSafeArea() {
        if (containerSafeAreaHelper != null) {
            containerSafeAreaHelper.destroy();
            containerSafeAreaHelper = null;
        }
    }

    private void refreshContainerSafeArea() {
        if (containerSafeAreaHelper != null) {
            containerSafeAreaHelper.refresh();
        } else {
            // Creates the helper on the first refresh if smallContainer has not already done so.
            applyFullscreenContainerSafeArea();
        }
    }
}
