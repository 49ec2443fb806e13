/*
 * Lazily built singleton that creates a Resources object over a fresh AssetManager holding both
 * the host APK and the plugin resource file. getInstance runs init once, using the first context
 * passed. If init fails early, mResources stays null and mInitSuccess stays false, but the failed
 * instance is still cached; a retry needs resetInstance followed by getInstance. Callers should
 * check isInitSuccess before using getResources or getAssetManager, which return null until init
 * succeeds.
 */
package com.sy.core.lib.res;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.plugin.sy.base.utils.PluginLogger;
import com.sy.core.lib.SdkPluginPath;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 插件资源助手类
 * 管理插件资源的加载和访问
 */
public class ResHelper {
    private static final String TAG = "sy-sdk-hotfix-res";
    
    /**
     * Volatile, so that double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile ResHelper mInstance;
    
    private Resources mResources;
    private AssetManager mAssetManager;
    /**
     * Set to true only as init's last step; every early return or exception leaves it false.
     */
    private boolean mInitSuccess = false;
    
    /**
     * 获取ResHelper实例
     */
    public static ResHelper getInstance(Context context) {
        // The context matters only on the first creation; later calls ignore their argument and
        // return the cached instance.
        if (mInstance == null) {
            synchronized (ResHelper.class) {
                if (mInstance == null) {
                    mInstance = new ResHelper(context);
                }
            }
        }
        return mInstance;
    }
    
    /**
     * 重置实例
     */
    public static void resetInstance() {
        synchronized (ResHelper.class) {
            // Code that already holds the old instance keeps using it; only the next getInstance
            // builds a new one, with that call's context.
            mInstance = null;
        }
    }
    
    private ResHelper(Context context) {
        init(context);
    }
    
    /**
     * 初始化插件资源
     */
    private void init(Context context) {
        Log.d(TAG, "ResHelper init 开始");

        try {
            // 获取插件资源文件路径
            File resFile = SdkPluginPath.getApkPluginRes(context);
            String resPath = resFile.getAbsolutePath();
            Log.d(TAG, "插件res路径: " + resPath);

            // 检查资源文件是否存在
            if (!resFile.exists()) {
                // A missing or zero-length file ends init before any AssetManager is made, so both
                // fields stay null.
                Log.e(TAG, "插件资源文件不存在: " + resPath);
                return;
            }

            long resFileSize = resFile.length();
            Log.d(TAG, "插件res文件大小: " + resFileSize + " bytes");

            if (resFileSize == 0) {
                Log.e(TAG, "插件资源文件为空");
                return;
            }

            // 创建AssetManager，加载插件资源
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);

            // 宿主 APK 路径不可用时放弃整个插件资源初始化
            String hostApkPath = baseApkPath(context);
            if (TextUtils.isEmpty(hostApkPath)) {
                Log.e(TAG, "宿主 APK 路径不可用，放弃创建插件 Resources");
                mInitSuccess = false;
                return;
            }
            // Adds the host APK before the plugin file, into the same AssetManager, so the
            // resulting Resources resolves from both; the host result is only logged, not checked.
            Object hostValue = addAssetPath.invoke(assetManager, hostApkPath);
            Log.d(TAG, "宿主资源addAssetPath结果: " + hostValue);

            Object pluginValue = addAssetPath.invoke(assetManager, resPath);
            Log.d(TAG, "插件资源addAssetPath结果: " + pluginValue);

            // 验证是否成功加载插件资源
            if (pluginValue instanceof Integer && ((Integer) pluginValue).intValue() == 0) {
                Log.e(TAG, "addAssetPath失败，资源文件格式可能不正确");
                return;
            }

            // 创建Resources
            mResources = new Resources(assetManager, context.getResources().getDisplayMetrics(),
                    context.getResources().getConfiguration());
            mAssetManager = mResources.getAssets();
            mInitSuccess = true;
            
            Log.d(TAG, "ResHelper init 成功, Resources=" + mResources);
            
        } catch (Exception e) {
            // Any reflection or construction error ends up here; it leaves earlier fields
            // unchanged and mInitSuccess false.
            Log.e(TAG, "ResHelper init 异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 宿主 APK 路径。
     * 优先用 getPackageResourcePath()，其次 applicationInfo.sourceDir；两者都为空时
     * 返回 null，由调用方放弃当次插件资源初始化。
     */
    public String baseApkPath(Context context) {
        // Tries getPackageResourcePath first, then applicationInfo.sourceDir; if both are empty or
        // there is no application context, it logs and returns null.
        Context appCtx = context.getApplicationContext();
        if (appCtx != null) {
            String resPath = appCtx.getPackageResourcePath();
            if (!TextUtils.isEmpty(resPath)) {
                return resPath;
            }
            ApplicationInfo info = appCtx.getApplicationInfo();
            if (info != null && !TextUtils.isEmpty(info.sourceDir)) {
                return info.sourceDir;
            }
        }
        PluginLogger.e("baseApkPath unavailable: getPackageResourcePath / sourceDir 均为空");
        return null;
    }
    
    /**
     * 获取插件AssetManager
     */
    public AssetManager getAssetManager() {
        // Returns the manager obtained from mResources; it is null whenever init did not finish.
        return mAssetManager;
    }
    
    /**
     * 获取插件Resources
     */
    public Resources getResources() {
        return mResources;
    }

    /**
     * 插件资源是否可用。仅当 init 完整成功（mInitSuccess 置位且 mResources 非空）时返回 true。
     */
    public boolean isInitSuccess() {
        return mInitSuccess && mResources != null;
    }
}
