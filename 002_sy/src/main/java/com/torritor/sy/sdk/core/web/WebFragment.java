/*
 * Creates a fresh SDKWebView for every view and registers itself as the bridge observer. It then
 * lets the subclass set up clients with a CallApi proxy and loads webUrl(). When the view is
 * destroyed, the web view is detached and destroyed, so page state does not survive view
 * recreation.
 */
package com.torritor.sy.sdk.core.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torritor.lib.jsbridge.JsReply;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.base.BaseFragment;
import com.torritor.sy.sdk.core.web.third.SyWebRoleEntity;

/**
 * 加载网页的Fragment：页面可以调用子类的 @SyHandler 方法，子类通过 CallApi 调用页面的函数
 */
public abstract class WebFragment extends BaseFragment implements WebBridgeObserver {

    /**
     * 页面实现的函数，页面加载完成前的调用会等页面加载完成后执行
     */
    public interface CallApi {
        JsReply init(SyWebInit init);

        void transferVoucherData(Object voucherContent);

        void transferGameAppKey(String appKey);

        void transferBlockedPageInfo(Object blockedPageInfo);

        void sendRoleMessage(SyWebRoleEntity roleEntity);
    }

    private SDKWebView sdkWebView;

    protected abstract String webUrl();

    /**
     * 在加载 webUrl() 之前调用
     */
    protected abstract void loadBefore(SDKWebView sdkWebView, CallApi callApi);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sdkWebView = new SDKWebView(getContext());
        // Registration and loadBefore both run before loadUrl, so clients and handlers are in
        // place when the page starts.
        sdkWebView.register(this);
        loadBefore(sdkWebView, sdkWebView.create(CallApi.class));
        sdkWebView.loadUrl(webUrl());
        return sdkWebView;
    }

    public SyWebView getSDKWebView() {
        return sdkWebView;
    }

    @Override
    public void onDestroyView() {
        // The view is detached from its parent before destroy. The field is then nulled, so
        // getSDKWebView returns null until the next onCreateView.
        if (sdkWebView != null) {
            ViewGroup parent = (ViewGroup) sdkWebView.getParent();
            if (parent != null) {
                parent.removeView(sdkWebView);
            }
            sdkWebView.destroy();
            sdkWebView = null;
        }
        super.onDestroyView();
    }
}
