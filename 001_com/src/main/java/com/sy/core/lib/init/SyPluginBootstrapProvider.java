/*
 * Optionally loads the SDK plugin while the app process starts. It is gated by a manifest
 * meta-data flag and serves no data. onCreate first resolves the Application through
 * findApplication, then checks the flag through isAutoBootstrapEnabled, and only then calls
 * WxSdkManager.launcherPluginBlocking, timing the call with elapsedRealtime and logging how long
 * it took. onCreate returns true on every path, whether the load is skipped, succeeds or throws,
 * so a bootstrap problem never fails provider creation. All data methods are inert stubs.
 */
package com.sy.core.lib.init;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.sy.core.lib.WxSdkManager;

/**
 * Opt-in bootstrap that loads the SDK plugin when the provider is created,
 * if enabled by the manifest meta-data {@link #META_DATA_AUTO_BOOTSTRAP}.
 */
public final class SyPluginBootstrapProvider extends ContentProvider {
    private static final String TAG = "SyPluginBootstrap";
    /**
     * Key of the application meta-data entry that turns on the automatic load; if the key is
     * absent, the load is disabled.
     */
    public static final String META_DATA_AUTO_BOOTSTRAP =
            "SY_PLUGIN_AUTO_BOOTSTRAP";

    @Override
    public boolean onCreate() {
        Context context = getContext();
        Application application = findApplication(context);
        if (application == null) {
            Log.e(TAG, "skip bootstrap: Application context unavailable");
            return true;
        }

        // Disabled is the default, so a manifest without the entry only logs and returns.
        if (!isAutoBootstrapEnabled(application)) {
            Log.i(TAG,
                    "automatic plugin bootstrap is disabled by manifest meta-data");
            return true;
        }

        long start = SystemClock.elapsedRealtime();
        // Only the plugin call sits inside the try; failures in context lookup or meta-data
        // reading are handled in their own methods.
        try {
            boolean ready = WxSdkManager.getInstance()
                    .launcherPluginBlocking(application, null);
            long cost = SystemClock.elapsedRealtime() - start;
            Log.w("sy-sdk-hotfix", "SyPluginBootstrapProvider load success="
                    + ready + ", costMs=" + cost);
            return true;
        } catch (final Exception | LinkageError throwable) {
            long cost = SystemClock.elapsedRealtime() - start;
            Log.e("sy-sdk-hotfix",
                    "SyPluginBootstrapProvider load failed, costMs=" + cost,
                    throwable);
            return true;
        }
    }

    /**
     * An Application is returned as-is and a null context gives null; any other context is mapped
     * to its application context, and the result is kept only if that is an Application.
     */
    private static Application findApplication(Context context) {
        if (context instanceof Application) {
            return (Application) context;
        }
        if (context == null) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        return appContext instanceof Application
                ? (Application) appContext : null;
    }

    /**
     * Parses the flag loosely. A Boolean is used directly and a Number is on when nonzero. Any
     * other value is trimmed and counts as on unless it is "false" in any case or "0". For
     * example, " FALSE " gives false and "yes" gives true. A present key whose value is null
     * becomes the text "null" and so counts as on.
     */
    private static boolean isAutoBootstrapEnabled(Application application) {
        try {
            PackageManager packageManager = application.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(
                    application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null
                    || !metaData.containsKey(META_DATA_AUTO_BOOTSTRAP)) {
                return false;
            }
            Object value = metaData.get(META_DATA_AUTO_BOOTSTRAP);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            String text = String.valueOf(value).trim();
            return !"false".equalsIgnoreCase(text) && !"0".equals(text);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG,
                    "cannot read bootstrap meta-data; keep default disabled",
                    e);
            return false;
        }
    }

    /**
     * The provider exposes no data: query, getType and insert return null, and delete and update
     * report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
