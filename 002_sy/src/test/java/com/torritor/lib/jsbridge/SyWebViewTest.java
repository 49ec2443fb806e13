/*
 * Tests the SDKWebView bridge in both directions under Robolectric. A page call goes through the
 * Bridge object registered under BRIDGE_NAME to the matching @SyHandler method, and its answer
 * returns as a window.syBridgeCallback script. A native call goes through a CallApi proxy that
 * evaluates a wrapped page function. Nothing is evaluated before onPageFinished, and results are
 * read from ShadowWebView's last evaluated script.
 */
package com.torritor.lib.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torritor.lib.jsbridge.register.ToJson;
import com.torritor.lib.jsbridge.register.WebBridgeObserver;
import com.torritor.sy.sdk.core.web.SDKWebView;
import com.torritor.sy.sdk.core.web.SyWebInit;
import com.torritor.sy.sdk.core.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyWebViewTest {

    public static class Page implements WebBridgeObserver {
        String raw;

        @SyHandler("total")
        public int total(@ToJson int[] values) {
            int sum = 0;
            for (int v : values) {
                sum += v;
            }
            return sum;
        }

        @SyHandler("echo")
        public String echo(String data) {
            raw = data;
            return data;
        }

        @SyHandler("fail")
        public void fail() {
            // The exception never reaches the test; the page receives null for c4.
            throw new IllegalStateException("page asked for it");
        }
    }

    private final SDKWebView view = new SDKWebView(Robolectric.buildActivity(Activity.class).setup().get());
    private final ShadowWebView web = shadowOf(view);

    /**
     * Calls the bridge as page script would, then drains the main looper where the answer is
     * posted. Because the return value is the last evaluated script, it stays the previous one
     * when nothing new is sent.
     */
    private String callFromPage(String name, String data, String callbackId) {
        ((SyWebView.Bridge) web.getJavascriptInterface(SyWebView.BRIDGE_NAME)).call(name, data, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
        return web.getLastEvaluatedJavascript();
    }

    /**
     * Quotes the callback id and inserts the JSON answer as a bare literal, for example
     * answer("c1", "6").
     */
    private static String answer(String callbackId, String json) {
        return "window.syBridgeCallback&&window.syBridgeCallback(\"" + callbackId + "\"," + json + ")";
    }

    @Test
    public void pageCallReachesTheHandlerAndItsAnswerGoesToThePageCallback() {
        Page page = new Page();
        view.register(page);

        // the answer waits until the page has loaded
        assertNull(callFromPage("total", "[1,2,3]", "c1"));
        // Loading the page flushes the held c1 answer, and 1+2+3 gives "6".
        web.getWebViewClient().onPageFinished(view, "https://page.example/");
        assertEquals(answer("c1", "6"), web.getLastEvaluatedJavascript());

        assertEquals(answer("c2", "\"{\\\"a\\\":1}\""), callFromPage("echo", "{\"a\":1}", "c2"));
        assertEquals("{\"a\":1}", page.raw);
        // no handler, or a failing one: the page still gets its callback, with null
        assertEquals(answer("c3", "null"), callFromPage("nothing", "x", "c3"));
        assertEquals(answer("c4", "null"), callFromPage("fail", null, "c4"));
        // without a callback id nothing is sent back
        assertEquals(answer("c4", "null"), callFromPage("echo", "y", null));
        assertEquals("y", page.raw);
    }

    @Test
    public void nativeCallRunsThePageFunctionOnceLoadedAndHandsBackItsValue() {
        // create builds a CallApi proxy whose methods become page function calls.
        WebFragment.CallApi api = view.create(WebFragment.CallApi.class);
        List<String> replies = new ArrayList<>();
        api.transferGameAppKey("k1");
        api.init(new SyWebInit()).invoke(replies::add);
        // Neither call runs anything before the page loads.
        assertNull(web.getLastEvaluatedJavascript());

        web.getWebViewClient().onPageFinished(view, "https://page.example/");
        // The wrapper returns undefined instead of throwing when window.init is missing. A default
        // SyWebInit serialises as {"landscape":false}.
        assertEquals("(function(){var f=window[\"init\"];return typeof f==='function'?f({\"landscape\":false}):undefined;})()",
                web.getLastEvaluatedJavascript());
        // Simulates the WebView reporting the function's result. The listener gets the raw JSON
        // text with its quotes, "\"ready\"".
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"ready\"");
        assertEquals(Collections.singletonList("\"ready\""), replies);
    }
}
