package com.torritor.fx.platform.wx;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

/**
 * Application实现类
 */

public class ChannelWxApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files at attach time: content providers are created before
        // onCreate and may need classes from them.
        MultiDex.install(this);
    }
}
