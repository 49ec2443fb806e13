/*
 * Utility module covering shared preferences, manifest meta-data, unit and dimension conversion,
 * image saving, orientation, asset reading and launching URLs or activities, nearly all through
 * the Application from utilFactory. init registers the shared SyActivityLifecycleCallback with the
 * application, and getCurrentValidActivity reads from that same instance. Every preferences name
 * handed out by globalSP or sp is recorded in sharedPreferencesKeys. clearSharedPreferencesCache
 * works only from that set, so files opened directly through the Application are not cleared.
 * Dimension lookups try the plugin resources from PluginEntry before the host's.
 */
package com.torritor.sy.sdk.core.utils.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.torritor.android.util.picture.loader.SyIMG;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Orientation;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.listener.ApplicationInit;
import com.plugin.sy.base.core.utils.activity.SyActivityLifecycleCallback;
import com.plugin.sy.base.res.PluginEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class SyActivityFactory implements SyActivityUtilFactory, ApplicationInit {
    /**
     * Prefixes that getMetaData strips, each followed by '=', from the start of a value.
     */
    public static final String[] META_DATA_PREFIX = new String[]{"id", "key", "value"};
    public static final String TAG = "sy-activity-util";
    public static final String GLOBAL_SHARED_PREFERENCES_KEY = "Global_preferences";
    private final UtilFactory utilFactory;
    private final SyActivityLifecycleCallback activityLifecycleCallback;
    /**
     * In-memory record of preferences file names handed out in this process, filled by globalSP
     * and sp and read by clearSharedPreferencesCache.
     */
    private final Set<String> sharedPreferencesKeys = new HashSet<>();

    public SyActivityFactory(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
        activityLifecycleCallback = SyActivityLifecycleCallback.getInstance();
    }


    @Override
    public void constructorInit() {
    }

    @Override
    public void init(Application application) {
        activityLifecycleCallback.register(application);
    }


    /**
     * Lazily opened global preferences, assigned only inside synchronized globalSP.
     */
    private SharedPreferences sp;


    /**
     * synchronized so sp is assigned once even when the first calls come from several threads.
     */
    public synchronized SharedPreferences globalSP() {
        if (sp == null) {
            sharedPreferencesKeys.add(GLOBAL_SHARED_PREFERENCES_KEY);
            sp = utilFactory.application().getSharedPreferences(GLOBAL_SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        }
        return sp;
    }

    public SharedPreferences sp(String preferencesName) {
        // Called first so the global file is always recorded in sharedPreferencesKeys beside any
        // named file, and is cleared with them.
        globalSP();
        sharedPreferencesKeys.add(preferencesName);
        return utilFactory.application().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * All three putSp overloads write only to the global file; apply updates the in-memory values
     * at once and writes to disk in the background.
     */
    public void putSp(String key, String value) {
        SharedPreferences.Editor editor = globalSP().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * A null Boolean fails with NullPointerException when unboxed for putBoolean.
     */
    public void putSp(String key, Boolean value) {
        SharedPreferences.Editor editor = globalSP().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putSp(String key, int value) {
        SharedPreferences.Editor editor = globalSP().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    @Override
    public void clearSharedPreferencesCache() {
        // Each recorded file is emptied, not deleted, and the names stay in the set for later
        // clears.
        if (sharedPreferencesKeys.isEmpty()) return;
        for (String preferencesName : sharedPreferencesKeys) {
            utilFactory.application().getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    @Override
    public String getMetaData(String key) {
        return getMetaData(key, null);
    }

    @Override
    public String getMetaData(String key, String def) {
        try {
            Application application = utilFactory.application();
            String packageName = application.getPackageName();
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) return def;
            // get rather than getString, because the manifest parser stores number-like values as
            // numbers; String.valueOf turns them back into text.
            Object rawValue = metaData.get(key);
            if (rawValue == null) return def;
            String value = String.valueOf(rawValue);
            // Only the first matching prefix is removed: "key= abc" becomes "abc", while "a=b"
            // matches no prefix and is returned as is.
            if (value.contains("=")) {
                for (String prefix : META_DATA_PREFIX) {
                    prefix = prefix + "=";
                    if (value.startsWith(prefix)) {
                        value = value.substring(prefix.length());
                        value = value.trim();
                        break;
                    }
                }
            }
            return value.trim();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return def;
        }
    }

    @Override
    public float dp2px(int dp) {
        //TypedValue.COMPLEX_UNIT_DIP 代表dp值 ，与单位无关 直接填dp
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, utilFactory.application().getResources().getDisplayMetrics());
    }

    @Override
    public float dimension(int id) {
        Resources pluginResources = PluginEntry.getPluginResources();
        // Plugin resources win when they hold the id; if neither plugin nor host has it, the
        // host's NotFoundException reaches the caller.
        if (pluginResources != null) {
            try {
                return pluginResources.getDimension(id);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, "插件资源中未找到dimension: 0x" + Integer.toHexString(id) + ", fallback到宿主资源");
            }
        }
        return utilFactory.application().getResources().getDimension(id);
    }

    @Override
    public float dimensionByName(String name, float defaultVal) {
        return PluginEntry.getDimensionByName(name, defaultVal);
    }

    @Override
    public float Sp2px(int value) {
        // Uses the scaled density, which includes the user's font scale, so the result can differ
        // from dp2px for the same number.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                value, utilFactory.application().getResources().getDisplayMetrics());
    }

    public boolean isPad() {
        Configuration configuration = utilFactory.application().getResources().getConfiguration();
        // The size values rise from small through normal and large to xlarge, so both large and
        // xlarge screens count as pads.
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;  // 判断是否为 Pad
    }


    @Override
    public void downloadForPhoto(Bitmap bitmap, String fileName) {
        Application application = utilFactory.application();
        // The file goes into the app-specific external Downloads directory; an existing file of
        // the same name is overwritten.
        File file = new File(application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + fileName);//将要保存图片的路径
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 90 has no effect; the MediaStore copy is made only
            // when compression succeeds.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                //通知相册更新
                MediaStore.Images.Media.insertImage(application.getContentResolver(), file.getAbsolutePath()
                        , fileName, null);
            }
        } catch (Exception e) {
            // All failures are logged, not thrown, so the caller cannot tell whether the image was
            // saved.
            if (e instanceof SecurityException)
                Log.e(TAG, "没有权限访问相册，如果需要保存，需要权限 Manifest.permission.WRITE_EXTERNAL_STORAGE", e);
            else e.printStackTrace();
        }
    }

    @Override
    public void downloadForPhoto(String url) {
        utilFactory.application();
        // The name is "yw" plus the last path segment, so a url ending in "/img/a.png" gives
        // "ywa.png"; any query string after that segment stays in the name.
        String[] parts = url.split("/");
        String fileName = "yw" + parts[parts.length - 1];//保存图片的名字
        // The bitmap is fetched and saved on a new thread, so this method returns at once and
        // errors are only logged.
        new Thread(() -> {
            try {
                downloadForPhoto(SyIMG.get()
                        .getBitmap(url), fileName);
            } catch (ExecutionException | InterruptedException | IOException e) {
                Log.e(TAG, "下载图片异常", e);
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public Orientation getOrientation(Activity context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        int max = Math.max(widthPixels, heightPixels);
        // A square display counts as HORIZONTAL because its width equals the maximum; 1080 by 2340
        // gives VERTICAL.
        boolean isHorizontal = widthPixels == max;
        return isHorizontal ? Orientation.HORIZONTAL : Orientation.VERTICAL;
    }

    @Override
    public boolean isLandscape(Activity context) {
        return getOrientation(context) == Orientation.HORIZONTAL;
    }

    @Override
    public boolean isTopActivity(String activityName) {//判断栈顶的类名
        ActivityManager activityManager = (ActivityManager) utilFactory.application().getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the first task returned; because the check is contains, a
        // short name such as Main matches any class whose name includes it.
        ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
        Log.d("sy-activity-util", "isTopActivity: " + topActivity.getClassName() + "\t now: " + activityName);
        return topActivity.getClassName().contains(activityName);
    }

    @Override
    public String getAssetsFile(String name) {
        try (InputStream inputStream = utilFactory.application().getAssets().open(name);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
             BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream))) {
            String line;
            // Lines are re-joined with the platform line separator and a trailing one is always
            // added, so the original line endings are not kept; bytes are decoded with the default
            // charset.
            while ((line = reader.readLine()) != null) {//使用readLine方法，一次读一行
                writer.write(line);
                writer.newLine();
                writer.flush();
            }
            return outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset also lands here and yields null.
            return null;
        }
    }

    @Override
    public InputStream getAssetsInputStream(String fileName) throws IOException {
        // The caller owns the returned stream and must close it.
        return utilFactory.application().getAssets().open(fileName);
    }

    @Override
    public void intentLoadUrl(String url) {
        Log.d(TAG, "打开连接：" + url);
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required;
            // failures such as no app handling the url are logged, not thrown.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            SyGlobalUtils.syUtil().application().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "请求链接错误: " + e.getMessage());
        }
    }

    @Override
    public void intentTo(Class<? extends Activity> target) {
        try {
            Intent intent = new Intent(SyGlobalUtils.syUtil().application(), target);
            // Same launch path as intentLoadUrl; SINGLE_TOP reuses the target if it is already on
            // top of its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            SyGlobalUtils.syUtil().application().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "请求链接错误: " + e.getMessage());
        }
    }

    public Activity getCurrentValidActivity() {
        return activityLifecycleCallback.getCurrentValidActivity();
    }

}
