package com.torritor.sy.hotfix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    /**
     * Strings and Booleans keep their type. Any other value is stored as its string form, e.g. 5
     * becomes "5" and null becomes "null". apply() writes to disk asynchronously.
     */
    public static void setSpValue(Context context, String key, Object value) {
        String SP_NAME = "Plugin-sy-sp-name";
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else {
            edit.putString(key, String.valueOf(value));
        }
        edit.apply();
    }

    /**
     * Reads string entries from the same file; keys stored as Booleans are not strings.
     */
    public static String getSpValue(Context context, String key, String def) {
        String SP_NAME = "Plugin-sy-sp-name";
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String str = sharedPreferences.getString(key, def);
        return str;

    }

}
