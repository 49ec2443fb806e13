/*
 * Pulls the user ID, user name and token out of the event's JSON object and initializes the SDK's
 * user info with them.
 */
package com.torritor.sy.hotfix.event;

import android.util.Log;

import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.util.GsonUtil;
import com.torritor.sy.sdk.WxSDK;
import com.plugin.sy.base.PluginConstant;

import java.util.Map;

// 初始化用户信息
public class PluginInitUserInfoEvent extends ObservableEvent {

    public void run() {
        Log.d("sy-sdk-hotfix", "PluginInitUserInfoEvent ");
        String jsonData = getData();
        try {
            // A missing key yields null for that field; a non-string value fails its cast and a
            // null map fails on get, both caught below.
            Map map = GsonUtil.parseJsonToBean(jsonData, Map.class);
            String userId = (String) map.get(PluginConstant.KEY_DATA_USERID);
            String userName = (String) map.get(PluginConstant.KEY_DATA_USERNAME);
            String token = (String) map.get(PluginConstant.KEY_DATA_TOKEN);
            WxSDK.getInstance().initUserInfo(userId, userName, token);
        } catch (Exception e) {
            Log.d("sy-sdk-hotfix", "PluginInitUserInfoEvent error："+e.getMessage());
            e.printStackTrace();
        }
    }

}
