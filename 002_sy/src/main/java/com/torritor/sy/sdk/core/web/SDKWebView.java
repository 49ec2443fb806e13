/*
 * A WebView subclass for the SDK's pages. Its constructors first pass the incoming context through
 * webViewContext, which may wrap it so the view reads host Resources configured like the plugin's.
 * They then run init, which sets the base WebViewClient and SyBaseWebChromeClient. Page lifecycle
 * hooks record when loading reaches 100% and notify a replaceable finish listener. The
 * fileChooserEnabled flag is read by the chrome client before it opens a picker.
 */
package com.torritor.sy.sdk.core.web;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.plugin.sy.base.res.PluginEntry;

public class SDKWebView extends SyWebView {

	/**
	 * meta键：webview调试台开关
	 */
	public static final String META_DEBUG_CONSOLE_SWITCH = "SY_WEB_DEBUG_CONSOLE_SWITCH";
	public static final String DEBUG_JS_FILE = "debug.js";

	/**
	 * Set by onPageLoadProgress at 100 and never reset to false by this class, so it stays true
	 * after the first complete load.
	 */
	private boolean isLoadFinish = false;
	private boolean fileChooserEnabled = true;
	/**
	 * Starts as a no-op so onPageLoadFinish can call it without a null check; passing null to the
	 * setter would make that call throw NullPointerException.
	 */
	private PageLoadFinishListener pageLoadFinishListener = () -> {
	};

	private float focusY;

	public interface PageLoadFinishListener {
		void onWebPageLoadFinish();
	}

	/**
	 * Returns the context unchanged unless its Resources are the plugin's own instance. In that
	 * case it returns a wrapper whose base stays the original context, so host services still
	 * resolve through it, while getResources and getAssets come from a host-derived configuration
	 * context.
	 */
	private static Context webViewContext(Context context) {
		if (context == null) {
			return null;
		}

		// Keep plugin Resources isolated in WebView's own context while preserving
		// the original lifecycle context as base for host services and ContentResolver.
		Resources pluginResources = PluginEntry.getPluginResources();
		if (pluginResources == null || context.getResources() != pluginResources) {
			return context;
		}

		Context hostContext = context.getApplicationContext();
		// If the application context also exposes the plugin Resources, wrapping would change
		// nothing, so the original context is kept.
		if (hostContext == null || hostContext.getResources() == pluginResources) {
			Log.e("手游WebView", "Unable to isolate WebView from plugin Resources");
			return context;
		}

		Context resourceContext = createWebViewResourceContext(hostContext, pluginResources);
		return new HostResourcesContext(context, resourceContext);
	}

	private static Context createWebViewResourceContext(Context hostContext,
														Resources pluginResources) {
		try {
			Configuration configuration =
					new Configuration(pluginResources.getConfiguration());
			// A densityDpi of 0 or less is treated as unset and leaves the copied configuration's
			// own density in place.
			int densityDpi = pluginResources.getDisplayMetrics().densityDpi;
			if (densityDpi > 0) {
				configuration.densityDpi = densityDpi;
			}
			return hostContext.createConfigurationContext(configuration);
		} catch (RuntimeException exception) {
			Log.e("手游WebView",
					"Unable to preserve plugin display configuration for WebView",
					exception);
			return hostContext;
		}
	}

	/**
	 * SyBaseWebChromeClient.findActivity unwraps this wrapper through getBaseContext to reach the
	 * original Activity.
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

	public SDKWebView(Context context) {
		super(webViewContext(context));
		// getContext() here is the possibly wrapped context, so init and the clients see the same
		// Resources as the view.
		init(getContext());
	}

	public SDKWebView(Context context, AttributeSet attrs) {
		super(webViewContext(context), attrs);
		init(getContext());
	}

	public SDKWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(webViewContext(context), attrs, defStyleAttr);
		init(getContext());
	}

	@Override
	protected void init(Context context) {
		super.init(context);

		getSettings().setAppCacheEnabled (true);                               //设置允许缓存
		getSettings ().setDatabaseEnabled(true);
		setDebug(false);

		// On any SSL certificate error the load is cancelled rather than continued.
		setWebViewClient(new SyBaseWebViewClient(this){
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		});

		setWebChromeClient(new SyBaseWebChromeClient(this));
	}

	/**
	 * 保存账单
	 * @param accountId
	 */
	public boolean saveAccountInfo2Phone(String accountId) {
		// The storage permission is checked only on API 23 to 28; outside that range the save goes
		// ahead without a check. When it is missing, false is returned and nothing is drawn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				Log.w("手游WebView", "没有权限访问相册，如果需要保存，需要权限 Manifest.permission.WRITE_EXTERNAL_STORAGE");
				return false;
			}
		}

		Bitmap bitmap = getDrawingCache();
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		// The file is named after the id, for example "1001" saves as "1001.png".
		SyGlobalUtils.syUtil().downloadForPhoto(bitmap, accountId + ".png");
		return true;
	}

	@Override
	protected void onPageLoadStart(String url, Bitmap favicon) {
		super.onPageLoadStart(url, favicon);
		loadDebugJs();
	}

	public void loadDebugJs() {
		// 是否开启debug
		SyGlobalUtils.syUtil ().getMetaData(META_DEBUG_CONSOLE_SWITCH, "close");
	}

	@Override
	protected void onPageLoadFinish(String url) {
		super.onPageLoadFinish(url);
		pageLoadFinishListener.onWebPageLoadFinish();

		loadDebugJs();
	}

	@Override
	protected void onPageLoadProgress(int newProgress) {
		super.onPageLoadProgress(newProgress);

		// Only the exact value 100 marks success; partial progress leaves the flag as it was.
		if(100 == newProgress) {
			isLoadFinish = true;
		}
	}

	public boolean isWebViewLoadSuccess() {
		return isLoadFinish;
	}

	public boolean isFileChooserEnabled() {
		return fileChooserEnabled;
	}

	public SDKWebView setFileChooserEnabled(boolean fileChooserEnabled) {
		this.fileChooserEnabled = fileChooserEnabled;
		return this;
	}

	public SDKWebView setPageLoadFinishListener(PageLoadFinishListener pageLoadFinishListener) {
		this.pageLoadFinishListener = pageLoadFinishListener;
		return this;
	}

	public void setFocusY(float focusY) {
		this.focusY = focusY;
	}
	public float getFocusY() {
		return focusY;
	}
}
