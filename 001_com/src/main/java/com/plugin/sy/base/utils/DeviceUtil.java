/*
 * Collects identifiers and version data as strings from three sources: the Settings provider, the
 * package manager (versions and manifest meta-data) and the plugin's private SharedPreferences
 * file. Plugin info and plugin version prefer the in-memory values passed to setPluginInfo and
 * fall back to the stored copies when those are null or empty. Each reader catches its own
 * exception and logs a warning, so one missing value never stops another from being read.
 */
package com.plugin.sy.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.plugin.sy.base.PluginConstant;

import org.json.JSONObject;

/**
 * Device, game and plugin values for the hotfix server requests. Every method returns "" instead
 * of throwing, since callers run inside Rx bodies without an error handler.
 */
public final class DeviceUtil {
    /**
     * These are volatile so that a value set on one thread is seen by readers on other threads.
     * Both stay null until setPluginInfo runs, which makes the getters fall back to
     * SharedPreferences.
     */
    private static volatile String sPluginInfo;
    private static volatile String sPluginVersion;

    private DeviceUtil() {
    }

    /**
     * Values from the live config.properties; until this is called the SharedPreferences copies
     * are used.
     */
    public static void setPluginInfo(String pluginInfo, String pluginVersion) {
        sPluginInfo = pluginInfo;
        sPluginVersion = pluginVersion;
    }

    /**
     * The ANDROID_ID of the device.
     */
    public static String getPluginDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null id becomes "", so callers can append it without a null check.
            return id == null ? "" : id;
        } catch (Exception e) {
            Log.w(PluginConstant.TAG, "DeviceUtil getPluginDeviceId error:" + e.getMessage());
            return "";
        }
    }

    /**
     * JSON with the game's packageName, versionName and versionCode, and the plugin's pluginInfo.
     */
    public static String getGameInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", context.getPackageName());
            // Flag 0 asks for no extra PackageInfo parts; only the version fields are read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("versionName", packageInfo.versionName == null ? "" : packageInfo.versionName);
            // From API 28 the long code also carries the major part in its high 32 bits; older
            // devices only have the int versionCode.
            long versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            json.put("versionCode", versionCode);
            // The volatile is read once, so the empty check and the put use the same value.
            String pluginInfo = sPluginInfo;
            if (isEmpty(pluginInfo)) {
                pluginInfo = getSpValue(context, PluginConstant.SP_KEY_PLUGIN_CHANNEL_NAME);
            }
            json.put("pluginInfo", pluginInfo);
        } catch (Exception e) {
            Log.w(PluginConstant.TAG, "DeviceUtil getGameInfo error:" + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Application meta-data AAPS_CHANNEL_TYPE.
     */
    public static String getChannelId(Context context) {
        return getMetaData(context, PluginConstant.KEY_META_DATA_PLUGIN_CHANNEL_ID);
    }

    /**
     * Application meta-data SY_APP_KEY.
     */
    public static String getAppKey(Context context) {
        return getMetaData(context, PluginConstant.KEY_META_DATA_PLUGIN_APP_KEY);
    }

    /**
     * Application meta-data SY_PLUGIN_PUBLIC_KEY.
     */
    public static String getPluginPublicKey(Context context) {
        return getMetaData(context, PluginConstant.KEY_META_DATA_PLUGIN_PUBLIC_KEY);
    }

    /**
     * The OAID cached under sp_key_plugin_oaid.
     */
    public static String getOaid(Context context) {
        return getSpValue(context, PluginConstant.SP_KEY_PLUGIN_OAID);
    }

    /**
     * plugin_version given to setPluginInfo, else the copy stored under sp_key_plugin_version.
     */
    public static String getPluginVersion(Context context) {
        // An empty string passed to setPluginInfo also falls back to the stored copy.
        String version = sPluginVersion;
        if (!isEmpty(version)) {
            return version;
        }
        return getSpValue(context, PluginConstant.SP_KEY_PLUGIN_VERSION);
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Android parses numeric meta-data into Integer or Float, so String.valueOf turns a
            // value such as 1001 into "1001", where Bundle.getString would return null.
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            Log.w(PluginConstant.TAG, "DeviceUtil getMetaData " + key + " error:" + e.getMessage());
            return "";
        }
    }

    private static String getSpValue(Context context, String key) {
        try {
            String value = context.getSharedPreferences(PluginConstant.PLUGIN_SY_SP_NAME, Context.MODE_PRIVATE)
                    .getString(key, "");
            return value == null ? "" : value;
        } catch (Exception e) {
            Log.w(PluginConstant.TAG, "DeviceUtil getSpValue " + key + " error:" + e.getMessage());
            return "";
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
