/*
 * Tests the SDK's rewarded ad flow against MockWebServer. Two order answers are queued, the server
 * is registered as the SDK host and a logged-in user is saved, then preload and show calls are
 * counted against the server's request count. A preload needs a reward to be sent, a cached order
 * serves the next show without a request, and once played the order is gone, so the following show
 * requests again.
 */
package com.torritor.sy.sdk.core.fun.inner.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;
import com.plugin.sy.base.core.model.RequestParams;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.core.utils.host.SyHostUtil;
import com.torritor.sy.sdk.core.web.login.SyUserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class InnerAdModuleImplTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void preloadedOrderIsPlayedOnceThenANewOneIsRequested() throws Exception {
        // Queued answers are served in order, AD1 to the first request and AD2 to the second, both
        // with status 1.
        server.enqueue(new MockResponse().setBody("{\"ret\":1,\"content\":{\"status\":1,\"orderSn\":\"AD1\"}}"));
        server.enqueue(new MockResponse().setBody("{\"ret\":1,\"content\":{\"status\":1,\"orderSn\":\"AD2\"}}"));
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("SY_APP_KEY", "key1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        SdkFactory sdk = WxSDK.getInstance();
        sdk.init(app);
        // Registers the mock server's base URL as a host, so the ad requests below land there.
        SyHostUtil.addNewHost(app, server.url("/").toString());
        // A saved user with id 7 and a token, so the ad calls run as a logged-in user.
        SyGlobalUtils.config().saveUserInfo(new Gson().fromJson("{\"userId\":7,\"accessToken\":\"tk\"}", SyUserInfo.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger plays = new AtomicInteger();

        // Without a reward the request is never made
        sdk.preloadStimulateAd(activity, new RequestParams().setAdCodeId("loc9"));
        RequestParams params = new RequestParams().setAdCodeId("loc9").setRewardName("gem").setRewardAmount(5);
        sdk.preloadStimulateAd(activity, params);
        settle();
        // A second preload while one is cached is dropped; the show plays the cached order
        sdk.preloadStimulateAd(activity, params);
        // plays::incrementAndGet counts each time the show reports a played ad.
        sdk.showStimulateAd(activity, params, plays::incrementAndGet);
        settle();
        assertEquals(1, plays.get());
        assertEquals(1, server.getRequestCount());
        // takeRequest returns the first recorded request, whose body carries the ad code id.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("loc9"));

        // The played order left the cache, so the next show asks the server again
        sdk.showStimulateAd(activity, params, plays::incrementAndGet);
        settle();
        assertEquals(2, plays.get());
        assertEquals(2, server.getRequestCount());
    }

    /**
     * Alternates draining the main looper and sleeping, 25 rounds of 20 ms, at least 0.5 s, so
     * network threads can deliver replies that then post to the main thread.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
