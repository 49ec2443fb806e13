/*
 * Shows a protocol web page full screen. skip starts it with the address in the "url" extra. The
 * WebView is built in code on a Context chosen by webViewContext: when this activity's resources
 * are the plugin's, the WebView gets a wrapper whose Resources and AssetManager come from the
 * application context, reconfigured with the plugin's configuration and density. Links clicked in
 * the page load in the same WebView, and the close button finishes the activity.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torritor.sy.sdk.lib.view.propocol.R;
import com.torritor.sy.sdk.plugin.base.PluginResActivity;
import com.plugin.sy.base.res.PluginEntry;

public class ProtocolWebActivity extends PluginResActivity {

    private WebView webView;

    /**
     * The URL goes into the extras under "url", the key onCreate reads back.
     */
    public static void skip(Context context, String url) {
        final Intent intent = new Intent(context, ProtocolWebActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPluginContentView(R.layout.iyw_lib_view_protocol_web);
        FrameLayout webViewLayout = findViewById(R.id.yw_mi_web_view);
        // Built in code rather than inflated, so that it gets the Context from webViewContext
        // instead of the activity itself.
        webView = new WebView(webViewContext(this));
        webViewLayout.addView(webView,new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ImageButton closeButton = findViewById(R.id.mi_btn_close);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.w("sy-ProtocolWebActivity", "wxProtocolPrivate1: \n" + url);
                webView.loadUrl(url);
                return true;
            }
        });
        try {
            // getExtras is null when the intent carries no extras. The resulting exception is
            // caught below, and the activity finishes with no page loaded.
            Bundle bundle = getIntent().getExtras();
            String url = bundle.getString("url");
            Log.w("sy-ProtocolWebActivity", "wxProtocolPrivate:\n" + url);
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        closeButton.setOnClickListener(view -> finish());
    }

    @Override
    protected void onDestroy() {
        // The WebView made in code goes with the screen
        webView.destroy();
        super.onDestroy();
    }

    // 插件资源下为 WebView 提供宿主资源，避免 WebView 使用插件 Resources
    private static Context webViewContext(Context hostContext) {
        Resources pluginResources = PluginEntry.getPluginResources();
        // There is nothing to separate when no plugin resources exist or this activity is not
        // using them. The identity check relies on PluginResActivity.getResources returning
        // PluginEntry's own Resources object.
        if (pluginResources == null || hostContext.getResources() != pluginResources) {
            return hostContext;
        }

        Context appContext = hostContext.getApplicationContext();
        // The application context is the only source of host resources here. If it is missing or
        // also serves the plugin Resources, the activity itself is used.
        if (appContext == null || appContext.getResources() == pluginResources) {
            Log.e("sy-ProtocolWebActivity", "Unable to isolate WebView from plugin Resources");
            return hostContext;
        }


        return new HostResourcesContext(
                hostContext, createWebViewResourceContext(appContext, pluginResources));
    }

    private static Context createWebViewResourceContext(
            Context appContext, Resources pluginResources
    ) {
        try {
            // Copied from the plugin Resources, so the WebView sees the same configuration as the
            // screen around it. That includes the font scale, which PluginResActivity.getResources
            // has set to 1.0 by this point.
            Configuration hostWebConfig = new Configuration(pluginResources.getConfiguration());

            int densityDpi = pluginResources.getDisplayMetrics().densityDpi;
            // Only a positive density is written; otherwise the copied configuration keeps its own
            // value.
            if (densityDpi > 0) {
                hostWebConfig.densityDpi = densityDpi;
            }

            // The new Context's Resources and assets come from the application's package, not the
            // plugin, with this configuration applied.
            return appContext.createConfigurationContext(hostWebConfig);
        } catch (RuntimeException e) {
            Log.e("sy-ProtocolWebActivity", "Unable to preserve plugin display configuration for WebView", e);
            // Falls back to the unmodified application context, losing the plugin's configuration
            // and density.
            return appContext;
        }
    }

    /**
     * The activity stays the base Context, so starting activities and theme and window lookups
     * still go to it. Only Resources and the AssetManager are taken from resourceContext.
     */
    private static final class HostResourcesContext extends ContextWrapper {
        private final Context resourceContext;

        HostResourcesContext(Context base, Context resourceContext) {
            super(base);
            this.resourceContext = resourceContext;
        }

        @Override
        public Resources getResources() {
            return resourceContext.getResources();
        }

        @Override
        public AssetManager getAssets() {
            return resourceContext.getAssets();
        }
    }

}
