/*
 * Exercises the plugin's handling of host events under Robolectric. The first test reflects over
 * PluginConstant's EVENT_ String constants and checks that the event factory gives each name its
 * own event class. The second launches the plugin with a HostObservable and a recording
 * SDKInterface proxy, then drives login, logout and the login page. It sends JSON events as the
 * host does and checks the arguments the plugin passes back. Every send is followed by three
 * seconds of looper time, so posted and delayed work finishes before each assertion.
 */
package com.torritor.sy.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.plugin.sy.base.HostObservable;
import com.plugin.sy.base.LaunchParameter;
import com.plugin.sy.base.PluginConstant;
import com.plugin.sy.base.SDKInterface;
import com.plugin.sy.base.core.fun.auth.AuthInfo;
import com.plugin.sy.base.core.fun.auth.Result;
import com.plugin.sy.base.core.model.SyInitConfig;
import com.plugin.sy.base.model.BaseEvent;
import com.sy.core.lib.utils.GsonUtil;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.hotfix.event.PluginShowStimulateAdEvent;
import com.torritor.sy.hotfix.event.factory.ObservableEvent;
import com.torritor.sy.hotfix.event.factory.ObservableEventFactory;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.web.common.WebEventActivity;
import com.torritor.sy.sdk.core.web.common.WebEventFragment;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HostEventsTest {

    @Test
    public void everyHostEventNameMapsToItsOwnEventClass() throws Exception {
        Set<Class<?>> classes = new HashSet<>();
        int names = 0;
        // getFields returns public fields only, so the scan covers the public EVENT_ constants of
        // type String and skips every other field.
        for (Field field : PluginConstant.class.getFields()) {
            if (field.getName().startsWith("EVENT_") && field.getType() == String.class) {
                // get(null) works because these constants are static.
                String name = (String) field.get(null);
                ObservableEvent event = ObservableEventFactory.getObservableEvent(name);
                assertNotNull(name, event);
                names++;
                // Only the two rewarded-ad names share a class (the reload flag differs)
                assertTrue(name, classes.add(event.getClass()) || event instanceof PluginShowStimulateAdEvent);
            }
        }
        // One class is shared by two names, so the distinct class count is one less than the name
        // count; for example, 10 names give 9 classes.
        assertEquals(names - 1, classes.size());
        // Lookup is by exact name, so this differently cased form of sy-plugin-login finds
        // nothing.
        assertNull(ObservableEventFactory.getObservableEvent("sy-plugin-LOGIN"));
    }

    @Test
    public void loginAndLogoutThroughHostEventsAndTheLoginPage() throws Exception {
        List<Object[]> results = new ArrayList<>();
        // The proxy records every SDKInterface call. It stores the argument array, or a
        // one-element array holding the method name when the call has no arguments, because a is
        // null then.
        SDKInterface sdkInterface = (SDKInterface) Proxy.newProxyInstance(SDKInterface.class.getClassLoader(),
                new Class<?>[]{SDKInterface.class}, (p, m, a) -> results.add(a == null ? new Object[]{m.getName()} : a));
        HostObservable host = new HostObservable();
        LaunchParameter param = new LaunchParameter();
        param.setApplicationWeakReference(new WeakReference<>(RuntimeEnvironment.getApplication()));
        param.setHostObservable(host);
        param.setSdkInterface(sdkInterface);
        // Launching wires the application, the observable and the recording SDKInterface into the
        // plugin, so the events sent below reach it.
        PluginLauncher.launch(param);
        Activity game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserProtocolActivity.setAgree(game, true);
        PluginLauncher.initSdk(new WeakReference<>(game), new SyInitConfig().setShowSplash(false));
        idle();

        // A user handed over by the host and remembered for auto-login logs in without a page
        Map<String, String> user = new HashMap<>();
        user.put("userId", "7");
        user.put("userName", "u7");
        user.put("token", "t7");
        send(host, "sy-plugin-initUserInfo", user);
        // Together with the user passed by initUserInfo, this lets the next login succeed at once.
        // The first recorded call is then [SUCCESS, AuthInfo for user 7].
        SyGlobalUtils.config().setSelectAutoLogin(true);
        results.clear();
        send(host, "sy-plugin-login", null);
        // results.get(0) is the argument array of the first recorded call: index 0 is the Result
        // and index 1 is the AuthInfo.
        assertEquals(Result.SUCCESS, results.get(0)[0]);
        assertEquals(7, (int) ((AuthInfo) results.get(0)[1]).getUserId());
        assertEquals("t7", ((AuthInfo) results.get(0)[1]).getAccessToken());

        // Logout clears the user and calls back only when the host asks for it
        results.clear();
        // logout(restartLogin, isLogoutCallback): with the callback flag false, the user is
        // cleared but SDKInterface receives no call.
        send(host, "sy-plugin-logout", logout(false, false));
        assertFalse(SyGlobalUtils.config().isLogin());
        assertTrue(results.isEmpty());
        send(host, "sy-plugin-logout", logout(false, true));
        // logoutResult takes no arguments, so the proxy recorded only its name.
        assertEquals("logoutResult", results.get(0)[0]);

        // With no saved user, login opens the login page
        send(host, "sy-plugin-login", null);
        // The login page is started from the game activity, and its intent is reused below to
        // build that activity.
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebEventActivity.class.getName(), page.getComponent().getClassName());

        // The login page hands the logged-in user back over the JS bridge
        WebEventActivity pageActivity = Robolectric.buildActivity(WebEventActivity.class, page).setup().get();
        idle();
        WebEventFragment fragment = (WebEventFragment) pageActivity.getSupportFragmentManager().getFragments().get(0);
        // This is the object that page script would call.
        SyWebView.Bridge bridge = (SyWebView.Bridge) shadowOf(fragment.getSDKWebView()).getJavascriptInterface(SyWebView.BRIDGE_NAME);
        results.clear();
        // With a null callback id nothing is answered to the page. The plugin passes user 8 to
        // SDKInterface, stores it as the current user and finishes the page.
        bridge.call("loginSuccess", "{\"userId\":8,\"userName\":\"u8\",\"accessToken\":\"t8\"}", null);
        idle();
        assertEquals(Result.SUCCESS, results.get(0)[0]);
        assertEquals(8, (int) ((AuthInfo) results.get(0)[1]).getUserId());
        assertEquals(8, (int) SyGlobalUtils.config().getUserId());
        assertTrue(pageActivity.isFinishing());
    }

    /**
     * Builds the sy-plugin-logout payload under the two PluginConstant keys.
     */
    private static Map<String, Boolean> logout(boolean restartLogin, boolean isLogoutCallback) {
        Map<String, Boolean> data = new HashMap<>();
        data.put(PluginConstant.KEY_DATA_RESTART_LOGIN, restartLogin);
        data.put(PluginConstant.KEY_DATA_IS_LOGOUT_CALLBACK, isLogoutCallback);
        return data;
    }

    /** What the host's SdkEventManager sends for an event. */
    private static void send(HostObservable host, String name, Object data) {
        BaseEvent<Object> event = new BaseEvent<>();
        event.setEventName(name);
        event.setData(data);
        // The plugin receives the event as JSON text, so the whole BaseEvent is serialised first,
        // exactly as the host would send it.
        host.setChangeByData(GsonUtil.beanToJSONString(event));
        idle();
    }

    static void idle() {
        // idleFor also runs tasks delayed by up to three seconds, which a plain idle leaves queued
        // because they are not yet due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
