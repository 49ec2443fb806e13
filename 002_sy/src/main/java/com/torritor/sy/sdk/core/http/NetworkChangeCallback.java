/*
 * Network callback that asks the HTTP module to fetch the outer IP again whenever a network
 * becomes available, and only logs the result.
 */
package com.torritor.sy.sdk.core.http;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import com.torritor.sy.sdk.core.SyGlobalUtils;

/**
 * 网络变化时刷新外网ip（注册时当前网络也会回调一次）
 */
public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        SyGlobalUtils.syUtil().http().outerNetIp(ip -> Log.d(WebRequestFactoryImpl.TAG, "outerNetIp: " + ip));
    }
}
