package com.torritor.sy.hotfix.event;

import android.text.TextUtils;
import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.torritor.sy.sdk.WxSDK;

// 设置调试模式
public class PluginDebugEvent extends ObservableEvent {

    /**
     * Empty or null data leaves the debug flag unchanged.
     */
    public void run() {
        String jsonData = getData();
        Log.d("sy-sdk-hotfix", "PluginDebugEvent data:"+jsonData);
        if (!TextUtils.isEmpty(jsonData)) {
            // The data arrives as a JSON string ("\"true\""); only "true", in any letter case,
            // turns debug on; any other text, e.g. "1", turns it off.
            boolean debug = Boolean.parseBoolean(GsonUtil.parseJsonToBean(jsonData, String.class));
            WxSDK.getInstance().setDebug(debug);
        }
    }

}
