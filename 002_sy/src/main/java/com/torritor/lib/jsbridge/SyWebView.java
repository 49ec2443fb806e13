/*
 * Runs a JSON bridge over a WebView. Native calls become scripts that runJs moves onto the main
 * thread, then either runs or holds in pendingCalls until onPageLoadFinish releases them. Page
 * calls enter through Bridge and move to the main thread. From there dispatch finds the observer
 * method in handlers, builds its argument with arguments, and answers the page through runJs.
 */
package com.torritor.lib.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.torritor.lib.jsbridge.register.ToJson;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WebView with a two-way bridge to the page.
 * <ul>
 * <li>native → page: {@link #create(Class)} gives a proxy; each call runs the page's global function
 * of the same name with the arguments as JSON. Calls made before the page has loaded wait for it.</li>
 * <li>page → native: the page calls {@code window.SyJsBridge.call(name, data, callbackId)}; the
 * {@link SyHandler} method named {@code name} of a registered observer runs on the main thread, and
 * when {@code callbackId} is given the page gets {@code window.syBridgeCallback(callbackId, result)}.</li>
 * </ul>
 * Subclasses call {@link #init(Context)} from their constructors; the clients installed on the view
 * must report to the onPageLoad* hooks.
 */
public class SyWebView extends WebView {
    private static final String TAG = "sy-jsbridge";
    public static final String BRIDGE_NAME = "SyJsBridge";
    public static final String CALLBACK_NAME = "syBridgeCallback";

    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a SyHandler name to a pair: index 0 is the observer and index 1 its Method. It is a
     * concurrent map because register may run on any thread while dispatch reads it on the main
     * thread.
     */
    private final Map<String, Object[]> handlers = new ConcurrentHashMap<>();
    /**
     * Scripts waiting for the page, kept in call order; runJs only adds to it once it is on the
     * main thread.
     */
    private final List<Runnable> pendingCalls = new ArrayList<>();
    /**
     * False until onPageLoadFinish, and reset by every onPageLoadStart, so calls made during a
     * navigation wait for the new page.
     */
    private boolean pageLoaded = false;

    public SyWebView(Context context) {
        super(context);
    }

    public SyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void init(Context context) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setDrawingCacheEnabled(true);
        // Must run before the page loads for window.SyJsBridge to exist there; only Bridge's
        // JavascriptInterface method can be reached from the page.
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void setDebug(boolean debug) {
        // A static WebView switch, so it applies to every WebView in the process, not only this
        // one.
        WebView.setWebContentsDebuggingEnabled(debug);
    }

    /**
     * Methods returning {@link JsReply} give the page function's answer; others return null.
     */
    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> jsApi) {
        return (T) Proxy.newProxyInstance(jsApi.getClassLoader(), new Class<?>[]{jsApi}, (proxy, method, args) -> {
            // Object methods such as toString are answered by this view itself and never reach the
            // page.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            JsReply reply = new JsReply();
            // For example, a method ping("hi", 3) produces (function(){var f=window["ping"];return
            // typeof f==='function'?f("hi",3):undefined;})(), which does nothing when the page
            // lacks ping.
            StringBuilder js = new StringBuilder("(function(){var f=window[")
                    .append(gson.toJson(method.getName()))
                    .append("];return typeof f==='function'?f(");
            // args is null for a method with no parameters, which gives f().
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    // Every argument is JSON-encoded, so strings arrive quoted and escaped and
                    // objects arrive as literals; the method name is encoded too, so it is always
                    // read as a string key.
                    js.append(i == 0 ? "" : ",").append(gson.toJson(args[i]));
                }
            }
            js.append("):undefined;})()");
            // reply becomes evaluateJavascript's callback, so it receives the page's answer later,
            // not before the proxy returns it.
            runJs(js.toString(), reply);
            return method.getReturnType() == JsReply.class ? reply : null;
        });
    }

    /**
     * Gives the page every public {@link SyHandler} method of the observer; a later registration of
     * the same name replaces the earlier one.
     */
    public void register(WebBridgeObserver observer) {
        if (observer == null) {
            return;
        }
        // getMethods sees only public methods, inherited ones included, so an annotated non-public
        // method is never registered.
        for (Method method : observer.getClass().getMethods()) {
            SyHandler handler = method.getAnnotation(SyHandler.class);
            if (handler != null) {
                handlers.put(handler.value(), new Object[]{observer, method});
            }
        }
    }

    /**
     * Runs the handler named by the page with its data and answers the page's callback with the
     * handler's return value (null for void or when the handler is missing or fails).
     */
    void dispatch(String name, String data, String callbackId) {
        // ConcurrentHashMap rejects a null key, hence the check; an unknown or null name still
        // answers the callback, with null.
        Object[] handler = name == null ? null : handlers.get(name);
        Object result = null;
        if (handler == null) {
            Log.w(TAG, "no handler registered for " + name);
        } else {
            Method method = (Method) handler[1];
            try {
                // Any failure is logged and leaves result null. This covers bad JSON raised inside
                // arguments and an exception thrown by the handler, which invoke wraps.
                result = method.invoke(handler[0], arguments(method, data));
            } catch (Exception e) {
                Log.e(TAG, "handler " + name + " failed", e);
            }
        }
        if (!TextUtils.isEmpty(callbackId)) {
            // The window.syBridgeCallback&& guard avoids a script error when the page has not
            // defined the function; result goes through Gson, so null or a void handler arrives as
            // null.
            runJs("window." + CALLBACK_NAME + "&&window." + CALLBACK_NAME + "("
                    + gson.toJson(callbackId) + "," + gson.toJson(result) + ")", null);
        }
    }

    /**
     * A handler takes no parameter or one: the raw data for a String ({@code DataBody} or none),
     * otherwise the data parsed by Gson into the parameter type ({@link ToJson}).
     */
    private Object[] arguments(Method method, String data) {
        Class<?>[] types = method.getParameterTypes();
        // Only the first parameter is looked at.
        if (types.length == 0) {
            return new Object[0];
        }
        boolean toJson = false;
        // The first parameter's annotations; ToJson takes priority even on a String parameter,
        // which then goes through Gson instead of arriving raw.
        for (Annotation annotation : method.getParameterAnnotations()[0]) {
            toJson |= annotation instanceof ToJson;
        }
        if (!toJson && types[0] == String.class) {
            return new Object[]{data};
        }
        // The generic type keeps its type arguments, so a List<Item> parameter gets Item elements;
        // null data gives a null argument.
        return new Object[]{gson.fromJson(data, method.getGenericParameterTypes()[0])};
    }

    private void runJs(String script, ValueCallback<String> callback) {
        // evaluateJavascript must be called on the UI thread, and this also keeps pendingCalls and
        // pageLoaded on one thread; the reposted call runs these checks again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> runJs(script, callback));
            return;
        }
        Runnable call = () -> evaluateJavascript(script, callback);
        if (pageLoaded) {
            call.run();
        } else {
            pendingCalls.add(call);
        }
    }

    protected void onPageLoadStart(String url, Bitmap favicon) {
        pageLoaded = false;
    }

    protected void onPageLoadFinish(String url) {
        pageLoaded = true;
        // Copied and cleared before running, so the queue is already empty while the held scripts
        // run in the order they were queued.
        List<Runnable> calls = new ArrayList<>(pendingCalls);
        pendingCalls.clear();
        for (Runnable call : calls) {
            call.run();
        }
    }

    /**
     * An empty hook for subclasses; SyWebChromeClient passes the progress value here.
     */
    protected void onPageLoadProgress(int newProgress) {
    }

    /**
     * The object the page reaches as {@code window.SyJsBridge}; its calls come on a WebView thread
     * and are handed to the main thread.
     */
    public final class Bridge {
        @JavascriptInterface
        public void call(String name, String data, String callbackId) {
            // Posting runs handlers and runJs on the main thread. The page's call returns at once
            // with no value, so results travel only through callbackId.
            mainHandler.post(() -> dispatch(name, data, callbackId));
        }
    }
}
