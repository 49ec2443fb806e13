/*
 * Writes and reads values in the plugin's private SharedPreferences file, named by
 * PluginConstant.PLUGIN_SY_SP_NAME. apply() updates memory at once and writes to disk
 * asynchronously.
 */
package com.torritor.sy.hotfix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.plugin.sy.base.PluginConstant;

public class SpUtil {

    public static void setSpValue(Context context, String key, Object value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PluginConstant.PLUGIN_SY_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else {
            // Any other value is stored as text: Integer 5 becomes "5", and a null value becomes
            // the string "null".
            edit.putString(key, String.valueOf(value));
        }
        edit.apply();
    }

    public static String getSpValue(Context context, String key, String def) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PluginConstant.PLUGIN_SY_SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, def);

    }

}
