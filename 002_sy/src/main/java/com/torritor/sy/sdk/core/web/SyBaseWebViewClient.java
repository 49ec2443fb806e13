/*
 * Keeps WebViewClient's default behavior, then forwards page start and finish to the SDKWebView
 * given at construction.
 */
package com.torritor.sy.sdk.core.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 默认的WebViewClient，向SDKWebView报告页面开始和结束加载
 */
public class SyBaseWebViewClient extends WebViewClient {

    /**
     * Protected so subclasses can reach the same web view.
     */
    protected final SDKWebView sdkWebView;

    public SyBaseWebViewClient(SDKWebView sdkWebView) {
        this.sdkWebView = sdkWebView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        sdkWebView.onPageLoadStart(url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        sdkWebView.onPageLoadFinish(url);
    }
}
