/*
 * Robolectric tests for the SDK's web screens: the event page, the third-party container and the
 * consent flow that runs before the SDK's init completes. Each test first inits WxSDK on the
 * Robolectric application and uses a bare activity as the game. A screen is started by a static
 * load or pay call, and the test takes that intent from the game's shadow. The test opens it with
 * Screens.open and reaches the SyWebView through the fragment in sy_fl_web_container. Page events
 * are then fired through the shadow's clients, and the main looper is idled so that work the
 * screens post runs before the checks.
 */
package com.torritor.sy.sdk.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.plugin.sy.base.core.model.SyInitConfig;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.plugin.Screens;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.activity.ActUtil;
import com.torritor.sy.sdk.core.web.common.WebEventActivity;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;
import com.torritor.sy.sdk.wx.BuildConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * The activity the SDK starts its screens from; setUp builds it anew for each test, and the
     * consent test replaces it after the first one finishes.
     */
    private Activity game;

    @Before
    public void setUp() {
        // The SDK is inited on the application before any screen opens, so the screens find it
        // ready.
        WxSDK.getInstance().init(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Assumes the container holds a WebFragment: an empty container throws a NullPointerException,
     * and another fragment type throws a ClassCastException.
     */
    private static SyWebView page(FragmentActivity screen) {
        return ((WebFragment) screen.getSupportFragmentManager().findFragmentById(R.id.sy_fl_web_container)).getSDKWebView();
    }

    @Test
    public void eventPageOpensItsUrlAndReportsWhetherItLoaded() throws Exception {
        List<Boolean> loaded = new ArrayList<>();
        // The listener collects each load result the screen reports, so the list shows both how
        // many reports came and their values.
        WebEventActivity.load(game, new LoadConfig("https://e.example/event"), loaded::add);
        // a second call within a second is dropped
        WebEventActivity.load(game, new LoadConfig("https://e.example/other"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Only the first load started an activity, so the second call within the same second left
        // no intent behind.
        assertNull(shadowOf(game).getNextStartedActivity());

        SyWebView view = page(Screens.open(WebEventActivity.class, intent));
        assertEquals("https://e.example/event", shadowOf(view).getLastLoadedUrl());
        // Progress 100 marks the page as fully loaded, and that is what makes the screen report
        // success.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        // The clock moves on two seconds so any delayed report posted from the load has run before
        // the list is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(true), loaded);
    }

    @Test
    public void aPageBackFromTheBackgroundStillChangesItsFragments() throws Exception {
        // The screen is built directly by Robolectric here rather than through Screens.open, so
        // the plugin resources are loaded first.
        Screens.loadPluginResources(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(game, WebEventActivity.class).putExtras(ActUtil.makeBundle(new LoadConfig("https://e.example/event")));
        // setup() runs create, start and resume, so the WebFragment is in place before it is read
        // below.
        ActivityController<WebEventActivity> screen = Robolectric.buildActivity(WebEventActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        WebFragment shown = (WebFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.sy_fl_web_container);
        // The player leaves the game and comes back
        screen.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        // remove is WebEventActivity's own method, called after the instance state was saved and
        // the screen resumed again.
        screen.get().remove(shown);
        ShadowLooper.idleMainLooper();
        // The container is empty once the looper runs, so the removal took effect even though
        // state had been saved in between.
        assertNull(screen.get().getSupportFragmentManager().findFragmentById(R.id.sy_fl_web_container));
    }

    @Test
    public void thirdPartyPageOpensItsUrlAndAsksForTheOrderStateAfterEachResume() throws Exception {
        ThirdApplicationContainerActivity.load(game, new LoadConfig("https://t.example/privacy"));
        SyWebView view = page(Screens.open(ThirdApplicationContainerActivity.class, shadowOf(game).getNextStartedActivity()));
        assertEquals("https://t.example/privacy", shadowOf(view).getLastLoadedUrl());
        // The order-state query is sent only when onPageFinished fires, not when the URL is
        // loaded.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://t.example/privacy");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The script reads the page's global checkOrderState and calls it only if it is a
        // function; otherwise it evaluates to undefined, so a page without the function raises no
        // script error.
        assertEquals("(function(){var f=window[\"checkOrderState\"];return typeof f==='function'?f():undefined;})()",
                shadowOf(view).getLastEvaluatedJavascript());

        // Asked from a context that is no activity (a service's, a wrapper), the page opens in a task of its own
        ThirdApplicationContainerActivity.load(new ContextWrapper(RuntimeEnvironment.getApplication()), new LoadConfig("https://t.example/privacy"));
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // activity is started from a context that is not an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getFlags());
    }

    @Test
    public void fullScreenConsentPageRefusedStopsAndAgreedGoesOnToInit() throws Exception {
        // A platform that gives the consent page's address, with the full-screen flag its config cached on the
        // last run (under the bare key: this game has no app key); the SDK's init takes both in
        SyGlobalUtils.syUtil().activity().globalSP().edit().putBoolean("config_full_screen_v1", true).commit();
        // Giving the platform a path for PERSONAL_INFORMATION_PROTECTION is what gives the SDK a
        // consent page to open.
        BuildConfig.DEFAULT_URL_SUFFIX.put("PERSONAL_INFORMATION_PROTECTION", "/h5sdk/privacy");
        // Re-inits so the SDK picks up both the new suffix and the cached flag.
        WxSDK.getInstance().init(RuntimeEnvironment.getApplication());
        List<String> inits = new ArrayList<>();
        // The init callback only appends "init", so the list counts how many times the init
        // completed.
        WxSDK.getInstance().init(game, new SyInitConfig().setShowSplash(false), () -> inits.add("init"));
        consent("protocolRefuse");
        // A refusal finishes the game activity itself, and the init callback never runs.
        assertTrue(game.isFinishing());
        assertEquals(Collections.emptyList(), inits);

        // Asked again, the player agrees
        game = Robolectric.buildActivity(Activity.class).setup().get();
        WxSDK.getInstance().init(game, new SyInitConfig().setShowSplash(false), () -> inits.add("init"));
        consent("protocolAgree");
        // Exactly one entry: the refused attempt added nothing and the agreed one completed once.
        assertEquals(Collections.singletonList("init"), inits);
    }

    /** The consent page the SDK opened answers through its bridge and closes. */
    private void consent(String answer) throws Exception {
        // The consent page is the next activity the game started, opened as a
        // ThirdApplicationContainerActivity.
        ThirdApplicationContainerActivity screen = Screens.open(ThirdApplicationContainerActivity.class,
                shadowOf(game).getNextStartedActivity());
        SyWebView view = page(screen);
        // The URL is passed as the failure message, so a wrong address shows up in the failure
        // output.
        assertTrue(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastLoadedUrl().endsWith("/h5sdk/privacy"));
        ((SyWebView.Bridge) shadowOf(view).getJavascriptInterface(SyWebView.BRIDGE_NAME)).call(answer, null, null);
        // Idling lets the answer's posted handling run before checking that the page finished.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
