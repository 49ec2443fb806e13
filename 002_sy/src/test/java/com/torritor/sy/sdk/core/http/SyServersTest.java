/*
 * Runs the SDK against the SyServers instance from Screens.deploy, which the SDK reaches through
 * its cached business hosts. Setup initialises the process-wide SDK and signs in a player. Each
 * test then drives one flow: fetching config and host lists, polling an order until it is paid, or
 * handling pay-success pushes over the SSE stream. await idles the main looper and polls until a
 * condition holds. servers.calls() records every answered request, so a failed wait prints it and
 * called searches it.
 */
package com.torritor.sy.sdk.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.plugin.sy.base.core.model.PayInfo;
import com.sy.stubs.server.SyServers;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.plugin.Screens;
import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.config.SyUrlConfig;
import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.core.fun.pay.OrderPolling;
import com.torritor.sy.sdk.core.fun.pay.db.DbOrderInfo;
import com.torritor.sy.sdk.core.http.sse.SSEConnectionManager;
import com.torritor.sy.sdk.core.http.sse.SSEPaySuccessCoordinator;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.web.pay.PayActivity;
import com.torritor.sy.sdk.core.web.pay.PayFragment;
import com.torritor.sy.sdk.core.web.pay.entity.OrderInfo;
import com.torritor.sy.sdk.wx.BuildConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The SDK against the servers' stand-in, pointed at it by the cached business hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class SyServersTest {
    /**
     * The app key passed to signIn, so the player signed in below belongs to it.
     */
    private static final String APP_KEY = "10086";
    private SyServers servers;
    private SdkFactory sdk;
    private SyServers.User user;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        servers = Screens.deploy(app);
        // The SDK is one per process, as on a device
        sdk = WxSDK.getInstance();
        sdk.init(app);
        user = servers.signIn(APP_KEY, "player");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Checks up to 250 times, 20 ms apart, about 5 s, idling the main looper each time. On timeout
     * the message lists every call the server answered, which shows how far the flow got.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(String.join("\n", servers.calls()), done.getAsBoolean());
    }

    /**
     * Matches by substring, so a call such as "GET /queryHostList" matches whatever follows it on
     * the recorded line.
     */
    private boolean called(String call) {
        return servers.calls().stream().anyMatch(answered -> answered.contains(call));
    }

    @Test
    public void configFetchedAndServerHostsTakenOver() throws Exception {
        // A config of its own: the process's one queries the host list only on its first init
        ConfigParams params = new ConfigParams(false,
                Utils.stringMapToEnumMap(BuildConfig.HOST_CONFIG, ReqServer.class), new HashMap<>());
        ConfigFactory config = new ConfigFactory(SyGlobalUtils.instance().getUtilFactory(), params);
        config.constructorInit();
        config.init(RuntimeEnvironment.getApplication(), params);
        // The float position stays -1 until the SDK config is applied
        await(() -> config.getFloatPosition() == 1);
        await(() -> called("GET /queryHostList"));
        // After requestInit each host resolves under servers.url() followed by its server's path
        // segment, for example sy_server/ or im_server/.
        SyUrlConfig urls = config.webUrl();
        urls.requestInit();
        assertEquals(servers.url() + "sy_server/", urls.getHost(ReqServer.SY_SERVER));
        assertEquals(servers.url() + "im_server/", urls.getHost(ReqServer.IM_SERVER));
        // Even with a null argument this posts clientPrepareConfig to the SY server, which the
        // wait below confirms.
        config.refreshClientPrepareConfigOnce(null);
        await(() -> called("POST /sy_server/clientPrepareConfig"));
    }

    @Test
    public void orderPendingUntilPaidThenNoLongerChecked() throws Exception {
        sdk.initUserInfo(String.valueOf(user.userId), user.userName, user.accessToken);
        // The order is made directly at the server. The poller learns of it from an OrderInfo
        // parsed from JSON that carries the uid and yw_order_sn.
        String orderSn = servers.createOrder(user.userId, user.accessToken);
        // PayImpl keeps a poller only when the CPS plugin is in the package
        OrderPolling polling = new OrderPolling(SyGlobalUtils.instance().getUtilFactory());
        polling.createOrder(SyGlobalUtils.syUtil().gson().from(
                "{\"uid\":\"" + user.userId + "\",\"order_info\":{\"yw_order_sn\":\"" + orderSn + "\"}}", OrderInfo.class));
        // On the first check the server has not been paid: it counts one check and the stored
        // status stays 0.
        polling.checkOrder();
        await(() -> servers.checks(orderSn) == 1);
        assertEquals(0, status(orderSn));

        // Once paid, the next check sets the status to 1. A further check must not reach the
        // server, so the count is still 2 after 500 ms.
        servers.pay(orderSn);
        polling.checkOrder();
        await(() -> status(orderSn) == 1);
        polling.checkOrder();
        Thread.sleep(500);
        assertEquals(2, servers.checks(orderSn));
    }

    /**
     * Reads the status of the row LitePal stored for the order number.
     */
    private static int status(String orderSn) {
        return LitePal.where("orderSn = ?", orderSn).findFirst(DbOrderInfo.class).getStatus();
    }

    @Test
    public void paySuccessPushedTwiceIsHandledOnceAndAcknowledged() throws Exception {
        sdk.initUserInfo(String.valueOf(user.userId), user.userName, user.accessToken);
        List<String> delivered = new ArrayList<>();
        // A target named pay-page that records every payload given to checkOrderState. Marking it
        // resumed makes it the receiver of pay-success pushes.
        SSEPaySuccessCoordinator.PaymentTarget page = new SSEPaySuccessCoordinator.PaymentTarget() {
            @Override
            public String name() {
                return "pay-page";
            }

            @Override
            public void checkOrderState(String payload) {
                delivered.add(payload);
            }
        };
        SSEPaySuccessCoordinator.getInstance().onTargetResumed(page);
        // Cancelling first makes connection open a fresh stream for the signed-in user. The wait
        // is for the server's record that the stream opened.
        SSEConnectionManager.getInstance().sseCancel();
        SSEConnectionManager.getInstance().connection();
        await(() -> called("sse/stream -> stream open"));

        String orderSn = servers.createOrder(user.userId, user.accessToken);
        String traceId = servers.pay(orderSn);
        // Again while the first is in hand, and once more after it was acknowledged
        servers.resend(traceId);
        await(() -> servers.acks(traceId) == 1);
        // This resend comes after the ack. After 500 ms and an idle the target still holds one
        // payload and the server one ack, so both repeats were dropped.
        servers.resend(traceId);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        SSEConnectionManager.getInstance().sseCancel();
        assertEquals(1, delivered.size());
        assertTrue(delivered.get(0), delivered.get(0).contains(orderSn));
        assertEquals(1, servers.acks(traceId));
    }

    @Test
    public void paySuccessPushedReachesTheOpenPayPage() throws Exception {
        sdk.initUserInfo(String.valueOf(user.userId), user.userName, user.accessToken);
        SSEConnectionManager.getInstance().sseCancel();
        SSEConnectionManager.getInstance().connection();
        await(() -> called("sse/stream -> stream open"));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // pay starts PayActivity from the game activity. The callback records the result together
        // with the game's own order id.
        sdk.pay(game, new PayInfo().setOrderId("cp1").setProductId("gem60").setProductName("60 gems").setRoleId("r1")
                        .setRoleName("Hero").setServerId("s1").setAmount(new BigDecimal("6.00")).setRate(10)
                        .setNotifyUrl("https://game.example/pay/notify"),
                (result, orderId) -> results.add(result + " " + orderId));
        // Screens.open builds the PayActivity from the started intent. The web view comes from the
        // PayFragment in sy_fl_web_container.
        PayActivity page = Screens.open(PayActivity.class, shadowOf(game).getNextStartedActivity());
        SyWebView view = ((PayFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.sy_fl_web_container)).getSDKWebView();
        // onPageFinished is fired by hand with the last loaded URL, so the page counts as loaded
        // without the shadow WebView running it.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());

        // The page made the order at the server; the player paid it elsewhere and the server pushes it
        String orderSn = servers.createOrder(user.userId, user.accessToken);
        servers.pay(orderSn);
        // The push reaches the page as JavaScript that calls its checkOrderState function. It is
        // matched first by that prefix and then by the order number it carries.
        await(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).startsWith("(function(){var f=window[\"checkOrderState\"]"));
        assertTrue(shadowOf(view).getLastEvaluatedJavascript(), shadowOf(view).getLastEvaluatedJavascript().contains(orderSn));
        // The page's check finds it paid and reports so
        ((SyWebView.Bridge) shadowOf(view).getJavascriptInterface(SyWebView.BRIDGE_NAME)).call("paySuccess", orderSn, null);
        shadowOf(Looper.getMainLooper()).idle();
        SSEConnectionManager.getInstance().sseCancel();
        assertEquals(Arrays.asList("SUCCESS cp1"), results);
    }
}
