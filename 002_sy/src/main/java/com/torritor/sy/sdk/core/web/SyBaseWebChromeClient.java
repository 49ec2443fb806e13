/*
 * Serves as the WebView's chrome client and answers page file-input requests through a system
 * picker. It keeps at most one pending request at a time. A new request first cancels the old one
 * by sending it null. Every exit path passes through completeFileChooser, which delivers a value
 * only if that request is still pending. The picker result is filtered down to readable content
 * URIs that belong to other apps before it reaches the page.
 */
package com.torritor.sy.sdk.core.web;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.torritor.lib.jsbridge.SyWebChromeClient;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的WebChromeClient
 */
public class SyBaseWebChromeClient extends SyWebChromeClient {

    private static final String TAG = "sy-file-chooser";

    private final SDKWebView sdkWebView;
    /**
     * The single in-flight request, guarded by synchronized(this). Comparing by identity lets a
     * late picker result tell whether it has been superseded or cancelled.
     */
    private FileChooserRequest pendingFileChooserRequest;

    public SyBaseWebChromeClient(SDKWebView sdkWebView) {
        super(sdkWebView);

        this.sdkWebView = sdkWebView;
    }

    /**
     * Always returns true, telling WebView that this client owns filePathCallback. Every early
     * exit therefore still answers it with null.
     */
    @Override
    public boolean onShowFileChooser(WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        cancelPendingFileChooser();

        if (!sdkWebView.isFileChooserEnabled()) {
            // In this branch the request is never stored as pending, so the callback is notified
            // directly.
            notifyFilePathCallback(filePathCallback, null);
            return true;
        }

        FileChooserRequest request = new FileChooserRequest(filePathCallback);
        setPendingFileChooserRequest(request);
        if (fileChooserParams == null) {
            Log.w(TAG, "File chooser params are null");
            completeFileChooser(request, null);
            return true;
        }
        if (fileChooserParams.isCaptureEnabled()) {
            Log.w(TAG, "Capture mode is not supported");
            completeFileChooser(request, null);
            return true;
        }

        Activity activity = findActivity(webView.getContext());
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.w(TAG, "File chooser activity is unavailable");
            completeFileChooser(request, null);
            return true;
        }

        try {
            Intent fileChooseIntent = fileChooserParams.createIntent();
            if (fileChooseIntent == null) {
                completeFileChooser(request, null);
                return true;
            }
            // The result may arrive after a newer request has replaced this one. That stale result
            // is then dropped, because the newer request owns the slot.
            ActUtil.startActivityForResult(activity, fileChooseIntent, (resultCode, data) -> {
                if (!isPendingFileChooser(request)) {
                    return;
                }
                try {
                    Uri[] uris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                    completeFileChooser(request, filterReadableUris(webView.getContext(), uris));
                } catch (Exception e) {
                    Log.e(TAG, "Failed to parse file chooser result", e);
                    completeFileChooser(request, null);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Failed to open file chooser", e);
            completeFileChooser(request, null);
        }
        return true;
    }

    private Uri[] filterReadableUris(Context context, Uri[] uris) {
        if (uris == null || uris.length == 0) {
            return null;
        }
        List<Uri> readableUris = new ArrayList<>();
        for (Uri uri : uris) {
            if (isReadableExternalContentUri(context, uri)) {
                readableUris.add(uri);
            }
        }
        if (readableUris.size() != uris.length) {
            Log.w(TAG, "Ignored unreadable or unsafe file chooser result");
        }
        return readableUris.isEmpty() ? null : readableUris.toArray(new Uri[0]);
    }

    private boolean isReadableExternalContentUri(Context context, Uri uri) {
        if (uri == null || !"content".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String authority = uri.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo providerInfo = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (providerInfo != null
                && providerInfo.applicationInfo != null
                && providerInfo.applicationInfo.uid == context.getApplicationInfo().uid) {
            return false;
        }
        return context.checkUriPermission(uri, Process.myPid(), Process.myUid(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Walks the ContextWrapper chain, for example through SDKWebView's resource wrapper, until it
     * reaches an Activity. It stops if a wrapper returns itself as its base, which prevents an
     * endless loop.
     */
    private Activity findActivity(Context context) {
        Context currentContext = context;
        while (currentContext instanceof ContextWrapper) {
            if (currentContext instanceof Activity) {
                return (Activity) currentContext;
            }
            Context baseContext = ((ContextWrapper) currentContext).getBaseContext();
            if (baseContext == currentContext) {
                break;
            }
            currentContext = baseContext;
        }
        return currentContext instanceof Activity ? (Activity) currentContext : null;
    }

    private void setPendingFileChooserRequest(FileChooserRequest request) {
        synchronized (this) {
            pendingFileChooserRequest = request;
        }
    }

    private boolean isPendingFileChooser(FileChooserRequest request) {
        synchronized (this) {
            return pendingFileChooserRequest == request;
        }
    }

    /**
     * The slot is cleared inside the lock, but the callback runs outside it, so callback code
     * cannot block other threads holding the monitor.
     */
    private void cancelPendingFileChooser() {
        FileChooserRequest request;
        synchronized (this) {
            request = pendingFileChooserRequest;
            pendingFileChooserRequest = null;
        }
        if (request != null) {
            notifyFilePathCallback(request.callback, null);
        }
    }

    /**
     * When the request is no longer pending it is ignored. Each stored callback is therefore
     * answered once, either here or by cancelPendingFileChooser.
     */
    private void completeFileChooser(FileChooserRequest request, Uri[] uris) {
        ValueCallback<Uri[]> callback;
        synchronized (this) {
            if (pendingFileChooserRequest != request) {
                return;
            }
            pendingFileChooserRequest = null;
            callback = request.callback;
        }
        notifyFilePathCallback(callback, uris);
    }

    /**
     * Exceptions thrown by the page-side callback are logged and swallowed so that they do not
     * escape into the picker flow.
     */
    private void notifyFilePathCallback(ValueCallback<Uri[]> callback, Uri[] uris) {
        if (callback == null) {
            return;
        }
        try {
            callback.onReceiveValue(uris);
        } catch (Exception e) {
            Log.e(TAG, "Failed to notify file chooser callback", e);
        }
    }

    private static final class FileChooserRequest {
        private final ValueCallback<Uri[]> callback;

        private FileChooserRequest(ValueCallback<Uri[]> callback) {
            this.callback = callback;
        }
    }
}
