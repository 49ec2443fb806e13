package com.torritor.fx.platform.wx;

import android.app.Application;
import android.support.multidex.MultiDex;

/**
 * Application实现类
 */

public class ChannelWxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the secondary dex files for this application once the base Application setup has
        // run.
        MultiDex.install(this);
    }
}
