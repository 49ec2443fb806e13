/*
 * Reads and writes values in one private SharedPreferences file named by
 * PluginConstant.PLUGIN_SY_SP_NAME. Both setters build the same editor and differ only in apply
 * versus commit.
 */
package com.sy.core.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.plugin.sy.base.PluginConstant;

/**
 * 通过getSpValue,setSpValue,setSpValueCommit来获取，更新普通字符串
 */
public class SpUtil {

    public static void setSpValue(Context context, String key, Object value) {
        createEditor(context, key, value).apply();//异步
    }


    public static boolean setSpValueCommit(Context context, String key, Object value) {
        return createEditor(context, key, value).commit();//同步，会阻塞当前线程，请不要在主线程中进行调用
    }

    /**
     * Only String and Boolean keep their type. Anything else is stored as text, e.g. Integer 5 as
     * "5" and null as "null", so getSpValue can read every non-Boolean value back.
     */
    private static SharedPreferences.Editor createEditor(Context context, String key, Object value) {
        SharedPreferences sp = context.getSharedPreferences(PluginConstant.PLUGIN_SY_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        if (value instanceof String) {
            ed.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            ed.putBoolean(key, (boolean) value);
        } else {
            ed.putString(key, String.valueOf(value));
        }
        return ed;
    }

    public static String getSpValue(Context context, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PluginConstant.PLUGIN_SY_SP_NAME, Context.MODE_PRIVATE);
        // A key stored as a Boolean is not readable here, since SharedPreferences.getString throws
        // ClassCastException for a non-string value.
        return sp.getString(key, defaultValue);
    }

}
