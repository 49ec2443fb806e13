package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.PluginLauncher;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;

public class PluginGameIconShowEvent extends ObservableEvent {

    /**
     * Data is parsed as a single JSON string and stored as the icon callback value.
     */
    public void run() {
        Log.d("sy-sdk-hotfix", "PluginGameIconShowEvent");
        // No try here, so a parse exception leaves run to its caller.
        String value = GsonUtil.parseJsonToBean(getData(), String.class);
        PluginLauncher.getInstance().setGameIconShowCallback(value);
    }

}
