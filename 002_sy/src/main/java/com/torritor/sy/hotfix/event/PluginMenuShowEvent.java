package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;

// 设置菜单回调
public class PluginMenuShowEvent extends ObservableEvent {

    /**
     * Data is parsed as one JSON string, the app key, and passed on for the game menu callback;
     * parse errors propagate.
     */
    public void run() {
        Log.d("sy-sdk-hotfix", "PluginMenuShowEvent ");
        String appKey = GsonUtil.parseJsonToBean(getData(), String.class);
        PluginLauncher.getInstance().setGameMenuShowCallback(appKey);
    }

}
