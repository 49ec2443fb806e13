// Stand-in for the Dralelin/Aimi aggregator platform host that loads WXinSDKAdapter, which cannot be had.
package com.dralelin.sdk;

import com.dralelin.sdk.base.AimiPayResult;
import com.dralelin.sdk.platform.AimiSdkResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the adapter reports (result codes, pay results, registered listeners) so a caller
 * can read it, and passes each report on to the registered listeners.
 */
public class DralelinSdk {
    private static final DralelinSdk instance = new DralelinSdk();

    public static DralelinSdk getInstance() {
        return instance;
    }

    private final List<AimiSdkResultListener> listeners = new ArrayList<>();
    private final List<Integer> resultCodes = new ArrayList<>();
    private final List<AimiPayResult> payResults = new ArrayList<>();

    public void addSDKListenerList(AimiSdkResultListener listener) {
        listeners.add(listener);
    }

    public void onResult(int code, String msg) {
        resultCodes.add(code);
        for (AimiSdkResultListener listener : new ArrayList<>(listeners)) {
            listener.onResult(code, msg);
        }
    }

    public void onPayResult(AimiPayResult result) {
        payResults.add(result);
        for (AimiSdkResultListener listener : new ArrayList<>(listeners)) {
            listener.onPayResult(result);
        }
    }

    public List<AimiSdkResultListener> getListeners() {
        return listeners;
    }

    public List<Integer> getResultCodes() {
        return resultCodes;
    }

    public List<AimiPayResult> getPayResults() {
        return payResults;
    }
}
