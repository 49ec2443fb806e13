package com.torritor.lib.jsbridge.register;

/**
 * An object whose {@link com.torritor.lib.jsbridge.SyHandler} methods are given to the page by
 * {@link com.torritor.lib.jsbridge.SyWebView#register(WebBridgeObserver)}.
 */
public interface WebBridgeObserver {
}
