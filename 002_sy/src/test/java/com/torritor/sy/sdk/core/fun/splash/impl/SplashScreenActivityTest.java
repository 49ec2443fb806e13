/*
 * Checks, under Robolectric, that each splash request's finish callback runs exactly once. A
 * second showSplashView call ends the first pending splash at once. The splash activity started
 * from the game activity then ignores back, closes itself near 2 s on the main looper's clock, and
 * runs the second callback only once it is destroyed.
 */
package com.torritor.sy.sdk.core.fun.splash.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.factory.SdkFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void eachSplashFinishesExactlyOnce() {
        SdkFactory sdk = WxSDK.getInstance();
        sdk.init(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();

        sdk.showSplashView(game, first::incrementAndGet);
        // A new splash ends the one still pending
        sdk.showSplashView(game, second::incrementAndGet);
        assertEquals(1, first.get());
        // The started intent is taken from the game activity's shadow and used to build the splash
        // activity by hand, because the test has to run that page's lifecycle itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup();
        // Back is ignored; the page closes itself after its 2 s
        splash.get().onBackPressed();
        // 1800 ms falls before the 2 s close and 1800 + 300 = 2100 ms falls after it, so the two
        // idles bracket the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(0, second.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(splash.get().isFinishing());
        // The second callback is checked only after destroy, so the lifecycle is driven to its end
        // first.
        splash.pause().stop().destroy();

        assertEquals(1, second.get());
        assertEquals(1, first.get());
    }
}
