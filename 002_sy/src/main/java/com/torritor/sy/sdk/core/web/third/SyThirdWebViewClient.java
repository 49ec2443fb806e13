/*
 * Inherits SyPayWebViewClient's routing unchanged: http(s) links stay in the WebView and other
 * schemes go to installed apps.
 */
package com.torritor.sy.sdk.core.web.third;

import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.WebFragment;
import com.torritor.sy.sdk.core.web.pay.SyPayWebViewClient;

/**
 * 第三方业务页面的WebViewClient，页面内可发起支付
 */
public class SyThirdWebViewClient extends SyPayWebViewClient {

    public SyThirdWebViewClient(SDKWebView sdkWebView, WebFragment.CallApi callApi) {
        super(sdkWebView, callApi);
    }
}
