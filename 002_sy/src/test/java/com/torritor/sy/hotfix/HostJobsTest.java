/*
 * One long Robolectric test makes the game's calls on WxSdkManager through a launched plugin,
 * backed by the local SyServers from Screens.deploy, and checks what each listener receives. The
 * steps depend on their order: init is asked for before the plugin loads, the role report comes
 * before the second isVip, initUserInfo comes before switchAccount, and a second of wall-clock
 * sleep separates the link page from the VIP page. Answers are gathered as text, and await polls
 * both looper time and real time because server replies arrive off the main thread.
 */
package com.torritor.sy.hotfix;

import static com.torritor.sy.hotfix.HostEventsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.webkit.WebView;

import com.plugin.sy.base.PluginConstant;
import com.plugin.sy.base.core.fun.extra.SyFeedBackBean;
import com.plugin.sy.base.core.fun.report.Report;
import com.plugin.sy.base.core.model.RoleMessage;
import com.plugin.sy.base.core.model.SyInitConfig;
import com.sy.core.lib.PluginHelper;
import com.sy.core.lib.WxSdkManager;
import com.sy.core.lib.listener.CallbackStatusListener;
import com.sy.core.lib.utils.SpUtil;
import com.sy.stubs.server.SyServers;
import com.torritor.sy.plugin.Screens;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.fun.floatball.view.ActionFloatView;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.common.WebEventActivity;
import com.torritor.sy.sdk.core.web.common.WebEventFragment;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The jobs the game asks of WxSdkManager, end to end through the plugin (HostEventsTest sends the bare events).
 */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

    /**
     * The host's own side of the join: WxSdkManager's launch parameter (SDKCore's bus and its SDKInterface), launched
     * by PluginInvokeManager's load step, each job asked through WxSdkManager and answered to the game's listener;
     * the servers' stand-in behind every call.
     */
    @Test
    public void hostJobsAnsweredToTheGamesListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyServers servers = Screens.deploy(app);
        // Puts an OAID into the plugin's preferences, which getOAID later returns as oaid-1.
        app.getSharedPreferences(PluginConstant.PLUGIN_SY_SP_NAME, 0).edit().putString(PluginConstant.SP_KEY_PLUGIN_OAID, "oaid-1").commit();
        // A downloaded update was unzipped: its first good load is reported to the hotfix server
        SpUtil.setSpValue(app, "sp_key_plugin_record_id", "7");
        // After launch, this status must read plugin_load_success_status.
        SpUtil.setSpValue(app, "sp_key_plugin_network_load_status", "unzip_new_plugin_success_status");
        List<Object> got = new ArrayList<>();
        WxSdkManager sdk = WxSdkManager.getInstance();
        Activity game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserProtocolActivity.setAgree(game, true);
        // Sent before the plugin is loaded and inited: held by the host until then
        sdk.setDebugMode(true);
        // The single "init" entry appears only after launchPlugin, which shows that the queued
        // request ran exactly once.
        sdk.initPluginSdk(game, new SyInitConfig().setShowSplash(false), () -> got.add("init"));
        // The load: its file step (done under the file lock) places the build's resources, then the launch step
        Screens.launchPlugin(app);
        idle();
        assertEquals("[init]", got.toString());
        // A non-null debug config shows that setDebugMode reached the plugin even though it was
        // sent before loading.
        assertNotNull(SyGlobalUtils.instance().getDebugConfig());
        assertEquals("plugin_load_success_status", SpUtil.getSpValue(app, "sp_key_plugin_network_load_status", ""));
        // The hotfix server offers no update, so nothing is downloaded
        PluginHelper.requestPluginInfo(app);
        // The server logs each call as "path -> response", and await matches on that text.
        await(servers, () -> servers.calls().stream().anyMatch(c -> c.contains("/fixSuccessCallback -> {\"code\":200")));
        await(servers, () -> servers.calls().stream().anyMatch(c -> c.contains("/sdkVersionInfo -> {\"code\":200")));
        // The record id is still 7 after the report.
        assertEquals("7", SpUtil.getSpValue(app, "sp_key_plugin_record_id", ""));

        // Feedback and the menu/icon flags, answered by the server from what it keeps; an unknown app is refused
        servers.showFlags("10086", "gameMenuShow", Collections.singletonMap("floatMenu", true));
        List<Object> answers = new ArrayList<>();
        sdk.submitFeedback(new SyFeedBackBean().setType("bug").setContent("stutters in battle"), new Status<>(answers));
        sdk.setGameMenuShowCallback("10086", new Status<>(answers));
        sdk.setGameIconShowCallback("10086", new Status<>(answers));
        await(servers, () -> answers.size() == 3);
        // The three answers may arrive in any order, so they are sorted as strings: "success f"
        // sorts before "success {f", which sorts before "success {}", since 'f' is lower than '{'
        // and '}'.
        answers.sort(Comparator.comparing(String::valueOf));
        assertEquals(Arrays.asList("success feedback #1 received", "success {floatMenu=true}", "success {}"), answers);
        sdk.setGameIconShowCallback("999", new Status<>(answers));
        await(servers, () -> answers.size() == 4);
        // For unknown app 999 the server refuses with code 0 and the reason "unknown app".
        assertEquals("fail 0 unknown app", answers.get(3));

        // SDK info, device id, VIP (by the role last reported), data report, cancel account (app-market
        // channels only), switch account (the user is dropped first)
        sdk.getSDkInfo((ok, info, msg) -> got.add(ok + " " + info.getAppKey()));
        sdk.getOAID(got::add);
        // This first isVip gives false because no role has been reported yet. After the ENTER_GAME
        // report with VIP level 2, the second gives true.
        sdk.isVip(got::add);
        sdk.report(Report.ENTER_GAME, new RoleMessage().setRoleId("r1").setVipLevel(2));
        sdk.isVip(got::add);
        sdk.dataReport("10086", "level_up", new HashMap<>(), new Status<>(got));
        // This run's channel is not an app market, so the call answers -1 with the refusal
        // message.
        sdk.cancellationAccount(new RoleMessage(), (code, msg) -> got.add(code + " " + msg));
        sdk.initUserInfo("7", "u7", "t7");
        sdk.setSwitchAccountCallback(() -> got.add("switched " + SyGlobalUtils.config().isLogin()));
        // The callback sees isLogin false, which shows that the user is dropped before it runs.
        sdk.switchAccount();
        idle();
        assertEquals(Arrays.asList("init", "true 10086", "oaid-1", false, true, "success level_up",
                "-1 当前渠道不支持注销账号", "switched false"), got);

        // The link opens in the SDK's page with the game's params; loaded, it is handed back
        HashMap<String, Object> params = new HashMap<>();
        params.put("roleId", "r1");
        sdk.openLink("https://links.example/act", params, new Status<>(got));
        // The SDK looks at the page 2 s after opening it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WebEventActivity page = Robolectric.buildActivity(WebEventActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = ((WebEventFragment) page.getSupportFragmentManager().getFragments().get(0)).getSDKWebView();
        // Progress 100 counts as loaded. After the idle, the success answer holds the URL with its
        // query.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        idle();
        assertEquals("success https://links.example/act?roleId=r1", got.get(got.size() - 1));
        // The VIP window is the SDK's page at the VIP address
        // A second page within 1 s (by the wall clock) of the last is dropped as a double tap
        Thread.sleep(1000);
        sdk.showVIPCustomerWindow(game);
        idle();
        // The VIP page arrives as a LoadConfig in the started intent's serializable extra.
        LoadConfig vip = (LoadConfig) shadowOf(game).getNextStartedActivity().getSerializableExtra(ActUtil.RESULT_ENTITY_KEY);
        assertTrue(vip.getUrl(), vip.getUrl().contains("/h5sdk/apiYellowLogin/vip-customer"));
        // The float ball goes on the game's window and off again
        sdk.floatPopupShow(game);
        idle();
        assertNotNull(ActionFloatView.Single.INSTANCE.getFloatView().getParent());
        // On the right, the side the server's config gives, the ball starts whole on the screen
        WindowManager.LayoutParams ball = ActionFloatView.Single.INSTANCE.getParams();
        // The ball's expected x is half the rect width minus half the ball width; for example, a
        // 1080-wide rect and a 100-wide ball give x = 540 - 50 = 490.
        assertEquals(ActionFloatView.Single.INSTANCE.getRect().width() / 2 - ball.width / 2, ball.x);
        sdk.floatPopupDismiss();
        idle();
        assertNull(ActionFloatView.Single.INSTANCE.getFloatView().getParent());
        // onDestroy reaches the modules (the network watch set up at init is dropped); exit closes the game
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Counts the registered network callbacks before onDestroy, so the check can require that
        // exactly one is removed.
        int watches = network.getNetworkCallbacks().size();
        sdk.onDestroy(game);
        idle();
        assertEquals(watches - 1, network.getNetworkCallbacks().size());
        sdk.exitApp(game);
        idle();
        assertTrue(game.isFinishing());
        // Shuts down the SyServers started by Screens.deploy.
        servers.stop();
    }

    /** What the game's status listener receives, as text. */
    private static class Status<T> implements CallbackStatusListener<T> {
        private final List<Object> got;

        Status(List<Object> got) {
            this.got = got;
        }

        @Override
        public void success(T data) {
            // data is joined through string concatenation, so a null arrives as "success null" and
            // a map as "success {floatMenu=true}".
            got.add("success " + data);
        }

        @Override
        public void fail(String code, String reason) {
            // Code and reason are joined with spaces, for example "fail 0 unknown app".
            got.add("fail " + code + " " + reason);
        }
    }

    private static void await(SyServers servers, BooleanSupplier done) throws InterruptedException {
        // The host sends its events 50 ms apart
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(String.join("\n", servers.calls()), done.getAsBoolean());
    }
}
