/*
 * Detects whether the app runs on a cloud device. It first checks for a marker file, then reads
 * the system property persist.sys.env.key through reflection on the hidden
 * android.os.SystemProperties class. Any exception on either path gives false.
 */
package com.sy.core.lib.utils;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;

public class AndroidInfoUtil {

    public static final String TAG = "sy-android-info";

    public static final String CODE_INVALID = "invalid";

    public static final String CLOUD_JSON_FILE_NAME = "base_params_config_sq.json";


    /**
     * Returns true if the marker file exists or the property value equals "cloud". A null, empty
     * or other value falls through to false, and a failing reflective lookup or invoke is
     * swallowed.
     */
    public static boolean isCloudDevice() {
        try {
            if (isYsCloudDevice()) {
                return true;
            }
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getDeclaredMethod("get", new Class<?>[]{String.class});
            Object key = getMethod.invoke(systemProperties, "persist.sys.env.key");
            if (key == null) {
                return false;
            }
            if (key instanceof String && "cloud".equals(key)) {
                Log.i(TAG, (String) key);
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static boolean isYsCloudDevice() {
        try {
            return new File("/data/local/.instance.conf").exists();
        } catch (Exception ignore) {
        }
        return false;
    }

}
