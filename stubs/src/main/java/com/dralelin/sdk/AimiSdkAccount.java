// Stand-in for the Dralelin/Aimi platform's account server login, which cannot be had.
package com.dralelin.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * No login server is reachable; the request is recorded so a caller can read it.
 */
public class AimiSdkAccount {
    private static final AimiSdkAccount instance = new AimiSdkAccount();

    public static AimiSdkAccount getInstance() {
        return instance;
    }

    private Map<String, String> lastParams;
    private String lastMethod;

    public void getSDKLoginApi(Map<String, String> params, Activity context, String method) {
        lastParams = params;
        lastMethod = method;
    }

    public Map<String, String> getLastParams() {
        return lastParams;
    }

    public String getLastMethod() {
        return lastMethod;
    }
}
