package com.torritor.sy.sdk.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.plugin.Screens;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.web.common.WebEventActivity;
import com.torritor.sy.sdk.core.web.third.LoadConfig;
import com.torritor.sy.sdk.core.web.third.ThirdApplicationContainerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private Activity game;

    @Before
    public void setUp() {
        WxSDK.getInstance().init(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static SyWebView page(FragmentActivity screen) {
        return ((WebFragment) screen.getSupportFragmentManager().findFragmentById(R.id.sy_fl_web_container)).getSDKWebView();
    }

    @Test
    public void eventPageOpensItsUrlAndReportsWhetherItLoaded() throws Exception {
        List<Boolean> loaded = new ArrayList<>();
        WebEventActivity.load(game, new LoadConfig("https://e.example/event"), loaded::add);
        // a second call within a second is dropped
        WebEventActivity.load(game, new LoadConfig("https://e.example/other"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNull(shadowOf(game).getNextStartedActivity());

        SyWebView view = page(Screens.open(WebEventActivity.class, intent));
        assertEquals("https://e.example/event", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList(true), loaded);
    }

    @Test
    public void thirdPartyPageOpensItsUrlAndAsksForTheOrderStateAfterEachResume() throws Exception {
        ThirdApplicationContainerActivity.load(game, new LoadConfig("https://t.example/privacy"));
        SyWebView view = page(Screens.open(ThirdApplicationContainerActivity.class, shadowOf(game).getNextStartedActivity()));
        assertEquals("https://t.example/privacy", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://t.example/privacy");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("(function(){var f=window[\"checkOrderState\"];return typeof f==='function'?f():undefined;})()",
                shadowOf(view).getLastEvaluatedJavascript());
    }
}
