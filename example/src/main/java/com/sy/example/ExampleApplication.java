/*
 * The game's Application. Every context of the app takes its class loader from here, and onCreate
 * passes the app to the SDK and then starts the plugin load. The outcome is kept in pluginLoad as
 * "success" or "fail: " plus the error, and it is logged under TAG.
 */
package com.sy.example;

import android.app.Application;
import android.util.Log;

import com.sy.core.lib.WxSdkManager;
import com.sy.core.lib.listener.OnPluginLoadListener;
import com.sy.stubs.art.PathClassLoader;

/**
 * The game's Application: hands out the app class loader and starts the SDK plugin, as a game does.
 */
public class ExampleApplication extends Application {
    /**
     * Package-visible so the activity and the start classes log under the same tag.
     */
    static final String TAG = "SyExample";

    /** On a phone ART gives the app this loader; here the stand-in plays that part. */
    private final ClassLoader classLoader = new PathClassLoader(ExampleApplication.class.getClassLoader());

    /** "success" or "fail: ..." once the SDK reports the plugin load. */
    volatile String pluginLoad;

    @Override
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initApplication runs before launcherPlugin, so the SDK has the application when the load
        // begins.
        WxSdkManager.getInstance().initApplication(this);
        WxSdkManager.getInstance().launcherPlugin(this, new OnPluginLoadListener() {
            @Override
            public void onSuccess() {
                pluginLoad = "success";
                Log.i(TAG, "launcherPlugin -> onSuccess");
            }

            @Override
            public void onFail(String error) {
                pluginLoad = "fail: " + error;
                Log.i(TAG, "launcherPlugin -> onFail: " + error);
            }
        });
    }
}
