/*
 * Adds nothing of its own: it only hands the SDKWebView to SyBaseWebChromeClient and keeps that
 * class's behaviour.
 */
package com.torritor.sy.sdk.core.web.pay;

import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.SyBaseWebChromeClient;

/**
 * 支付及活动页面的WebChromeClient
 */
public class SyPayWebChromeClient extends SyBaseWebChromeClient {

    public SyPayWebChromeClient(SDKWebView sdkWebView) {
        super(sdkWebView);
    }
}
