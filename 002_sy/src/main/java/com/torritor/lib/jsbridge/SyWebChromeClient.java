/*
 * Forwards each page load progress report to SyWebView.onPageLoadProgress, after the base
 * WebChromeClient has handled it, so it must be built with the same SyWebView it is installed on.
 */
package com.torritor.lib.jsbridge;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Reports the load progress to {@link SyWebView#onPageLoadProgress(int)}.
 */
public class SyWebChromeClient extends WebChromeClient {
    private final SyWebView syWebView;

    public SyWebChromeClient(SyWebView syWebView) {
        this.syWebView = syWebView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        syWebView.onPageLoadProgress(newProgress);
    }
}
