/*
 * Answers device questions from Android system services and Build fields, using the application
 * from UtilFactory wherever no context is passed in.
 */
package com.torritor.sy.sdk.core.utils.sys;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.torritor.sy.sdk.core.factory.UtilFactory;

public class SystemFactoryImpl implements SystemFactory {
    public static final String TAG = "sy-system";

    private final UtilFactory utilFactory;

    public SystemFactoryImpl(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void checkNetWork(NetWorkCallback callback) {
        ConnectivityManager manager = (ConnectivityManager) utilFactory.application()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline; the callback
        // runs synchronously on the calling thread.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        callback.result(info != null && info.isConnected());
    }

    @Override
    public boolean checkApplicationIsInstall(Context context, String packageName) {
        try {
            // A lookup with flags 0 succeeds for any installed package; NameNotFoundException is
            // the only outcome read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean checkApplicationIsInstall(String packageName) {
        return checkApplicationIsInstall(utilFactory.application(), packageName);
    }

    @Override
    public boolean isEmulator() {
        // A match on any single Build field is enough for the device to count as an emulator.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    @Override
    public String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; any failure to
            // find or call it is logged and yields an empty string.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            Log.e(TAG, "getSystemProperty: " + key, e);
            return "";
        }
    }

    @Override
    public void exitApp(Context context) {
        Log.w(TAG, "exitApp");
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        // Killing its own process ends the app at once, so the activity's finish may never run its
        // remaining callbacks.
        Process.killProcess(Process.myPid());
    }
}
