/*
 * Robolectric tests that drive WXinSDKAdapter, the platform-facing layer, against the SDK beneath
 * it. SentEvents captures the events the adapter sends to the plugin. AimiSdkAccount records the
 * last call and parameters the adapter passed toward the account server. DralelinSdk keeps the
 * result codes it has raised. The login case runs the whole chain in order: init and plugin
 * launch, the login page and its bridge call, the account result, then the pay page. The other
 * cases call single adapter entry points and read back the plugin event or account record each one
 * produces.
 */
package com.dralelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.dralelin.sdk.base.AimiLoginResult;
import com.dralelin.sdk.base.AimiPayParams;
import com.dralelin.sdk.base.AimiRoleData;
import com.sy.core.lib.SentEvents;
import com.sy.stubs.server.SyServers;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.plugin.Screens;
import com.torritor.sy.sdk.core.web.common.WebEventActivity;
import com.torritor.sy.sdk.core.web.common.WebEventFragment;
import com.torritor.sy.sdk.core.web.pay.PayActivity;
import com.torritor.sy.sdk.core.web.pay.PayFragment;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WXinSDKAdapterTest {
    /**
     * JUnit builds a new instance for every test, so each test starts its own recorder here and
     * tearDown stops it.
     */
    private final SentEvents sent = new SentEvents().start();
    private final WXinSDKAdapter adapter = new WXinSDKAdapter();
    /**
     * Singleton whose getLastParams and getLastMethod report what the adapter last passed to it.
     */
    private final AimiSdkAccount account = AimiSdkAccount.getInstance();

    @After
    public void tearDown() {
        sent.stop();
    }

    /**
     * The platform's login: the SDK's login page signs the player in, the account JSON carries the authorize code
     * to the account server; the account server's extend info then hands the same user back, so the pay page
     * still carries its token.
     */
    @Test
    public void loginHandsTheAuthorizeCodeOnAndKeepsTheUserForPay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the local servers the SDK talks to; the case stops them again on its last line.
        SyServers servers = Screens.deploy(app);
        Activity game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Records the user protocol as agreed for this activity before initSDK runs.
        UserProtocolActivity.setAgree(game, true);
        adapter.initSDK(game, null);
        // The game's assets hold no plugin package here: the build's plugin is launched as the host's load does
        Screens.launchPlugin(app);
        // Advances the main looper by 11 seconds of clock so delayed init and launch work runs;
        // afterwards result code 1 must be among the codes the SDK has raised.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(DralelinSdk.getInstance().getResultCodes().contains(1));

        adapter.login(game, null);
        // One second of looper time lets the login request start the SDK's login page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Creates a player on the account server; the first argument, 10086, is the value later
        // expected as ext_info.
        SyServers.User player = servers.signIn("10086", "player");
        // Builds the login page from the intent the SDK started, passing over earlier screens
        // through started().
        WebEventActivity page = Robolectric.buildActivity(WebEventActivity.class, started(WebEventActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The page's web view hosts the JS bridge; calling loginSuccess on it plays the page
        // reporting the signed-in player with its user id, token and authorize code.
        WebView web = ((WebEventFragment) page.getSupportFragmentManager().getFragments().get(0)).getSDKWebView();
        ((SyWebView.Bridge) shadowOf(web).getJavascriptInterface(SyWebView.BRIDGE_NAME)).call("loginSuccess",
                "{\"userId\":" + player.userId + ",\"userName\":\"player\",\"accessToken\":\"" + player.accessToken
                        + "\",\"authorizeCode\":\"" + player.authorizeCode + "\"}", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge's account JSON must reach the account call as a login: authorize_code is
        // copied from the page, ext_info comes from the sign-in id, and device_id is empty.
        Map<String, String> params = account.getLastParams();
        assertEquals(player.authorizeCode, params.get("authorize_code"));
        assertEquals("10086", params.get("ext_info"));
        assertEquals("", params.get("device_id"));
        assertEquals("login", account.getLastMethod());

        // Feeds the account server's answer straight into the adapter's result listener, with the
        // same user id and token the page used.
        adapter.aimiSdkResultListener.onLoginResult(new AimiLoginResult("{\"user_id\":\"" + player.userId
                + "\",\"user_name\":\"player\",\"access_token\":\"" + player.accessToken + "\"}"));
        // Pay relies on the user kept from the step above; the pay page's URL is then searched for
        // that user's access token.
        adapter.toSdkPay(payParams(), game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Screens.open builds the pay activity from the started intent; its fragment's web view
        // holds the last loaded URL.
        PayActivity payPage = Screens.open(PayActivity.class, started(PayActivity.class));
        WebView payWeb = ((PayFragment) payPage.getSupportFragmentManager().getFragments().get(0)).getSDKWebView();
        // The loaded URL doubles as the failure message, so a miss shows what was actually loaded.
        assertTrue(shadowOf(payWeb).getLastLoadedUrl(),
                shadowOf(payWeb).getLastLoadedUrl().contains("access_token=" + player.accessToken));
        servers.stop();
    }

    @Test
    public void accountWithoutIdCardWaitsForRealName() {
        // Snapshots the account record and the result-code count, so the case can prove the
        // callback changed neither.
        Map<String, String> before = account.getLastParams();
        int results = DralelinSdk.getInstance().getResultCodes().size();

        // An account JSON with is_bind_ID_card "0" still carries an authorize code, yet nothing
        // may be sent on or reported.
        adapter.accountCallback.onSuccess("{\"is_bind_ID_card\":\"0\",\"authorize_code\":\"c2\"}");

        // assertSame rather than assertEquals: the very same map must still be the last one, so no
        // new account call was made.
        assertSame(before, account.getLastParams());
        assertEquals(results, DralelinSdk.getInstance().getResultCodes().size());
    }

    @Test
    public void payReachesThePluginInCents() throws Exception {
        // Pay is called with a null activity; the check reads only the sy-plugin-pay event it
        // sends.
        adapter.toSdkPay(payParams(), null);

        JSONObject data = sent.data("sy-plugin-pay");
        assertEquals("order-9", data.getString("cp_trade_no"));
        assertEquals("r1", data.getString("app_role_id"));
        assertEquals("s1", data.getString("server_id"));
        assertEquals("gem60", data.getString("product_id"));
        assertEquals("60 gems", data.getString("product"));
        // Amount "6.99" reaches the plugin in cents, 6.99 × 100 = 699, while ratio "10" goes on
        // unchanged as exchange_rate 10.
        assertEquals(699, data.getInt("total_fee"));
        assertEquals(10, data.getInt("exchange_rate"));
    }

    @Test
    public void levelUpRoleDataIsReportedAsUpgradeLevel() throws Exception {
        AimiRoleData role = new AimiRoleData();
        // Role type "3" is the case that must be reported as UPGRADE_LEVEL.
        role.setRoleType("3");
        role.setRoleId("r1");
        role.setLevel("12");
        role.setVip("x");
        role.setPartyName("guild");
        role.setRoleCreateTime("0");
        role.setBalance("8.5");
        adapter.submitData(role, null);

        JSONObject data = sent.data("sy-plugin-report");
        assertEquals("UPGRADE_LEVEL", data.getString("report"));
        JSONObject message = data.getJSONObject("roleMessage");
        // String fields arrive typed: level "12" becomes 12 and balance "8.5" becomes money 8.5,
        // while partyName becomes guild.
        assertEquals(12, message.getInt("level"));
        assertEquals("guild", message.getString("guild"));
        assertEquals(8.5, message.getDouble("money"), 0);
        // vip "x" is not a number and is left out of roleMessage rather than sent.
        assertNull(message.opt("vipLevel"));
    }

    /** A platform pay request with each field the SDK's pay asks for. */
    private static AimiPayParams payParams() {
        AimiPayParams pay = new AimiPayParams();
        pay.setOrderid("order-9");
        pay.setRoleid("r1");
        pay.setRolename("hero");
        pay.setServerid("s1");
        pay.setProductid("gem60");
        pay.setProductName("60 gems");
        pay.setNotifyParams("https://game.example/notify");
        pay.setAmount("6.99");
        pay.setRatio("10");
        return pay;
    }

    /** The next screen of this type that the SDK started (the splash shown at init is passed by). */
    private static Intent started(Class<? extends Activity> type) {
        Intent intent;
        // Consumes started intents in order until one names this class. Skipped intents are gone
        // for later calls, and an empty queue yields null, which then fails with a
        // NullPointerException.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
