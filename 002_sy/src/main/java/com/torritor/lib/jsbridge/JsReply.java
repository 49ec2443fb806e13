/*
 * Pairs a page's answer with the callback waiting for it under the object's lock, so the callback
 * gets the answer whether it is attached before or after the answer arrives.
 */
package com.torritor.lib.jsbridge;

import android.webkit.ValueCallback;

/**
 * The page's answer to a call made through {@link SyWebView#create(Class)}: the JSON text of what
 * the page function returned ("null" when it returned nothing). The answer is handed to the
 * callback given to {@link #invoke(ValueCallback)}, whichever of the two comes first.
 */
public class JsReply implements ValueCallback<String> {
    private boolean answered;
    private String value;
    private ValueCallback<String> callback;

    public void invoke(ValueCallback<String> callback) {
        boolean deliver;
        // Only the fields are set and read under the lock, so the callback itself runs without
        // holding it.
        synchronized (this) {
            this.callback = callback;
            deliver = answered;
        }
        if (deliver && callback != null) {
            callback.onReceiveValue(value);
        }
    }

    @Override
    public void onReceiveValue(String value) {
        ValueCallback<String> target;
        // Storing the answer and reading the callback in one locked step means that, for one
        // answer and one invoke, exactly one of the two methods delivers, in either order.
        synchronized (this) {
            this.value = value;
            answered = true;
            target = callback;
        }
        if (target != null) {
            target.onReceiveValue(value);
        }
    }
}
