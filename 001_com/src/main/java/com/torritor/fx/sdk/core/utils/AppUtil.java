/*
 * Reads one application meta-data value as trimmed text and falls back to a default.
 */
package com.torritor.fx.sdk.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppUtil {

    /**
     * 读取应用 meta-data，去掉首尾空白；没有该项时返回 defaultValue
     */
    public static String getMetaData(Context context, String key, String defaultValue) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // Numeric manifest values come back as Integer or Float, so String.valueOf turns a
            // value of 12 into "12"; a null metaData bundle means the application has no entries.
            return value == null ? defaultValue : String.valueOf(value).trim();
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
