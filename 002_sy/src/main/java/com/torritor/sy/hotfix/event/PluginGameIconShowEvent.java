package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;

public class PluginGameIconShowEvent extends ObservableEvent {

    /**
     * Data is parsed as a single JSON string, the app key, and passed on for the icon callback.
     */
    public void run() {
        Log.d("sy-sdk-hotfix", "PluginGameIconShowEvent");
        // No try here, so a parse exception leaves run to its caller.
        String appKey = GsonUtil.parseJsonToBean(getData(), String.class);
        PluginLauncher.getInstance().setGameIconShowCallback(appKey);
    }

}
