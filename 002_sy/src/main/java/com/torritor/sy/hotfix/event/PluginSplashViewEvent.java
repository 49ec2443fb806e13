/*
 * Handles the "sy-plugin-splash-view" event: when run, it logs and asks the PluginLauncher
 * singleton to show the splash view.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;

public class PluginSplashViewEvent extends ObservableEvent {
    @Override
    public void run() {
        Log.d("sy-sdk-hotfix", "PluginSplashViewEvent ");
        PluginLauncher.getInstance().showSplashView();
    }
}
