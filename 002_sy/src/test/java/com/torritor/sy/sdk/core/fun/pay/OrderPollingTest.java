/*
 * Tests OrderPolling against MockWebServer with a dispatcher that reports order A1 as paid and
 * every other order as unpaid. Two orders are created, then checkOrder is called repeatedly; each
 * order's LitePal row gives its status and check count, and the server's request count shows which
 * orders were still queried.
 */
package com.torritor.sy.sdk.core.fun.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.fun.pay.db.DbOrderInfo;
import com.torritor.sy.sdk.core.utils.host.SyHostUtil;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;
import com.torritor.sy.sdk.core.web.pay.entity.OrderInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OrderPollingTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void pendingOrdersAreCheckedUntilThePaidOneStops() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The answer depends only on whether the request body names orderSn A1: payStatus
                // 1 for A1, 0 for anything else.
                int paid = request.getBody().readUtf8().contains("\"orderSn\":\"A1\"") ? 1 : 0;
                return new MockResponse().setBody("{\"ret\":1,\"content\":{\"payStatus\":" + paid + "}}");
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        WxSDK.getInstance().init(app);
        SyHostUtil.addNewHost(app, server.url("/").toString());
        Gson gson = new Gson();
        SyGlobalUtils.config().saveUserInfo(gson.fromJson("{\"userId\":7,\"accessToken\":\"tk\"}", SyUserInfo.class));
        // Uses the UtilFactory the initialised SDK installed, so the polling works with the host
        // and user set above.
        OrderPolling polling = new OrderPolling(SyGlobalUtils.instance().getUtilFactory());
        for (String sn : new String[]{"A1", "B2"}) {
            // Orders differ only in yw_order_sn, with user 7, pay type 1 and fee 6; row() later
            // finds each one by orderSn.
            polling.createOrder(gson.fromJson("{\"uid\":\"7\",\"pay_type\":1,\"order_info\":{\"yw_order_sn\":\""
                    + sn + "\",\"total_fee\":6}}", OrderInfo.class));
        }

        polling.checkOrder();
        waitFor(() -> row("A1").getStatus() == 1);
        // The first round sends one request per order: A1 is now paid, while B2 stays 0 after one
        // check.
        assertEquals(2, server.getRequestCount());
        assertEquals(0, row("B2").getStatus());
        assertEquals(1, row("B2").getCheckCount());

        // The paid order is no longer asked about; the unpaid one is, until its 16th check
        polling.checkOrder();
        waitFor(() -> row("B2").getCheckCount() == 2);
        // Sixteen more calls, but B2 stops at 16 checks, so only 14 of them reach the server: 2 +
        // 1 + 14 = 17 requests in all.
        for (int i = 0; i < 16; i++) {
            polling.checkOrder();
        }
        waitFor(() -> row("B2").getCheckCount() == 16);
        // Gives any extra request time to arrive before counting, so a seventeenth check of B2
        // would show up as 18.
        Thread.sleep(300);
        assertEquals(17, server.getRequestCount());
        assertEquals(1, row("A1").getCheckCount());
    }

    private static DbOrderInfo row(String sn) {
        // The first DbOrderInfo row whose orderSn column equals sn.
        return LitePal.where("orderSn = ?", sn).findFirst(DbOrderInfo.class);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s in all, then
        // fails the test if the condition still does not hold.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
