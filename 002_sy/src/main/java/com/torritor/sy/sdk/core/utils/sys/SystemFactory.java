/*
 * Declares checks for network, installed packages and emulator builds, plus system property reads
 * and process exit for the SDK.
 */
package com.torritor.sy.sdk.core.utils.sys;

import android.content.Context;

/**
 * Device and process helpers.
 */
public interface SystemFactory {

    /**
     * The answer comes through the callback rather than as a return value.
     */
    void checkNetWork(NetWorkCallback callback);

    boolean checkApplicationIsInstall(Context context, String packageName);

    boolean checkApplicationIsInstall(String packageName);

    boolean isEmulator();

    /**
     * android.os.SystemProperties value, "" when unreadable.
     */
    String getSystemProperty(String key);

    /**
     * Finishes the activity, if context is one, and ends the process.
     */
    void exitApp(Context context);

    interface NetWorkCallback {
        void result(boolean hasNet);
    }
}
