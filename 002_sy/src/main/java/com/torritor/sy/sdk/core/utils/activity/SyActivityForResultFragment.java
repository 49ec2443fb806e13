/*
 * Headless fragment that maps request codes to listeners for ActUtil's result launches. ActUtil
 * registers a listener and starts the activity from this fragment. onActivityResult removes the
 * matching listener, so each fires at most once, then calls it and reports any exception it throws
 * through SyGlobalUtils.event().
 */
package com.torritor.sy.sdk.core.utils.activity;

import android.app.Fragment;
import android.content.Intent;

import com.torritor.sy.sdk.core.SyGlobalUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SyActivityForResultFragment extends Fragment {
    private final Map<Integer, OnSyActivityResultListener> listenerMap = new ConcurrentHashMap<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnSyActivityResultListener listener = listenerMap.remove(requestCode);
        // Codes with no listener, including ones already delivered or unregistered, are ignored.
        if (listener == null) return;
        try {
            listener.forResult(resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            SyGlobalUtils.event().throwErr(e);
        }
    }

    /**
     * 注册回调，得到返回CODE
     *
     * @param listener 回调函数
     * @return 返回CODE
     */
    public int registerCallback(OnSyActivityResultListener listener) {
        int key = getKey();
        registerCallback(key, listener);
        return key;
    }

    /**
     * 注册回调
     *
     * @param key      返回CODE
     * @param listener 回调函数
     */
    public void registerCallback(int key, OnSyActivityResultListener listener) {
        listenerMap.put(key, listener);
    }

    /**
     * 取消一个注册的回调
     *
     * @param key 返回CODE
     */
    public void unregisterCallback(int key) {
        listenerMap.remove(key);
    }

    /**
     * @return 随机产生一个CODE
     */
    private int getKey() {
        int code = (int) (Math.random() * 100000);
        // Picks a random code from 0 to 99999 and retries until the code is not already
        // registered.
        return listenerMap.keySet().contains(code) ? getKey() : code;
    }
}
