package com.torritor.sy.sdk.core.web.pay;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.SyBaseWebViewClient;
import com.torritor.sy.sdk.core.web.WebFragment;

/**
 * 支付及活动页面的WebViewClient：http(s)链接留在页面内，其他协议（微信、支付宝等）交给对应的应用打开
 */
public class SyPayWebViewClient extends SyBaseWebViewClient {
    private static final String TAG = "sy-pay-web";

    public SyPayWebViewClient(SDKWebView sdkWebView, WebFragment.CallApi callApi) {
        super(sdkWebView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL. The null check comes first so that none
        // of the startsWith calls below ever sees null.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The view's context need not be an Activity, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "无法打开: " + url, e);
            if (url.startsWith("weixin://")) {
                Toast.makeText(view.getContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
            } else if (url.startsWith("alipay")) {
                Toast.makeText(view.getContext(), "请先安装支付宝", Toast.LENGTH_SHORT).show();
            }
        }
        // True is returned even after a failure, so the WebView never tries to load a non-http
        // scheme itself.
        return true;
    }
}
