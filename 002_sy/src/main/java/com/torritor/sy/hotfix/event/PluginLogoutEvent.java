/*
 * Reads two flags from the event's JSON object, whether to restart login and whether to fire the
 * logout callback, and logs out through the SDK.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.torritor.sy.sdk.WxSDK;
import com.plugin.sy.base.PluginConstant;

import java.util.Map;

//退出登录
public class PluginLogoutEvent extends ObservableEvent {

    public void run() {
        Log.d("sy-sdk-hotfix", "PluginLogoutEvent ");
        String jsonData = getData();
        Map map = GsonUtil.parseJsonToBean(jsonData, Map.class);
        if (map != null){
            // Both keys must hold JSON booleans: the casts unbox them, and no try block catches a
            // failure here.
            boolean restartLogin = (boolean) map.get(PluginConstant.KEY_DATA_RESTART_LOGIN);
            boolean isLogoutCallback = (boolean) map.get(PluginConstant.KEY_DATA_IS_LOGOUT_CALLBACK);
            WxSDK.getInstance().logout(restartLogin, isLogoutCallback);
        } else {
            Log.d("sy-sdk-hotfix", "PluginLogoutEvent null");
        }

    }

}
