package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;

// 设置菜单回调
public class PluginMenuShowEvent extends ObservableEvent {

    /**
     * Data is parsed as one JSON string and stored as the game menu callback value; parse errors
     * propagate.
     */
    public void run() {
        Log.d("sy-sdk-hotfix", "PluginMenuShowEvent ");
        String value = GsonUtil.parseJsonToBean(getData(), String.class);
        PluginLauncher.getInstance().setGameMenuShowCallback(value);
    }

}
