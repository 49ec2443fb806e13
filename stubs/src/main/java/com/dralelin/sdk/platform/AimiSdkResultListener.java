// Stand-in for the Dralelin/Aimi platform's result listener, which cannot be had.
package com.dralelin.sdk.platform;

import com.dralelin.sdk.base.AimiLoginResult;
import com.dralelin.sdk.base.AimiPayResult;

public interface AimiSdkResultListener {
    void onLoginResult(AimiLoginResult result);

    void onPayResult(AimiPayResult result);

    void onSwitchAccountResult(int code, AimiLoginResult result, String msg);

    void onResult(int code, String msg);
}
