/*
 * Tests two behaviours of the SDK entry object. The first builds an SDKInvocationHandler around
 * recording proxies and checks that one interface call reaches the factory first and then every
 * registered module of that interface, and what a factory failure does to that order. The second
 * drives the real WxSDK singleton on Robolectric's main-looper clock and checks that init's
 * completion callback runs once when the splash outlasts the fallback timer and later finishes.
 */
package com.torritor.sy.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torritor.auto.service.Auto;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.exception.SyFunctionException;
import com.torritor.sy.sdk.core.factory.AbstractSDKFactory;
import com.torritor.sy.sdk.core.factory.SdkFactory;
import com.torritor.sy.sdk.core.fun.init.SdkInfoModel;
import com.torritor.sy.sdk.core.fun.splash.impl.SplashScreenActivity;
import com.torritor.sy.sdk.plugin.propocol.view.UserProtocolActivity;
import com.plugin.sy.base.core.model.SyInitConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKInvocationHandlerTest {

    @Test
    public void callGoesToTheFactoryThenEveryModuleOfItsInterfaceUnlessSyFunctionException() {
        // WxSDK.getInstance() is a dynamic proxy whose handler is an AbstractSDKFactory; its
        // syAutoInstance is handed to the Builder below.
        AbstractSDKFactory wx = (AbstractSDKFactory) Proxy.getInvocationHandler(WxSDK.getInstance());
        List<String> calls = new ArrayList<>();
        // A one-element array lets the lambda see the exception each phase of the test sets.
        RuntimeException[] factoryThrows = {null};
        // Records every call made on the factory, then throws whatever factoryThrows holds, or
        // returns null.
        SdkFactory factory = Auto.proxy(SdkFactory.class, (p, m, a) -> {
            calls.add("factory");
            if (factoryThrows[0] != null) {
                throw factoryThrows[0];
            }
            return null;
        });
        // Two modules for the same interface, registered in this order; the expected list shows
        // they run in registration order, after the factory.
        SdkInfoModel first = call -> calls.add("first");
        SdkInfoModel second = call -> calls.add("second");
        SdkFactory sdk = Auto.proxy(SdkFactory.class, new SDKInvocationHandler.Builder(factory, wx, wx.syAutoInstance)
                .register(SdkInfoModel.class, first)
                .register(SdkInfoModel.class, second)
                .build());

        // The callback does nothing; only the order recorded in calls is checked.
        sdk.getSDkInfo((success, info, msg) -> { });
        assertEquals(Arrays.asList("factory", "first", "second"), calls);

        calls.clear();
        // A SyFunctionException from the factory ends the dispatch, so neither module is called.
        factoryThrows[0] = new SyFunctionException("stop");
        sdk.getSDkInfo((success, info, msg) -> { });
        assertEquals(Arrays.asList("factory"), calls);

        // Any other failure of the factory is only printed; the modules still run
        calls.clear();
        factoryThrows[0] = new IllegalStateException("other");
        sdk.getSDkInfo((success, info, msg) -> { });
        assertEquals(Arrays.asList("factory", "first", "second"), calls);
    }

    @Test
    public void initRunsOnceForASlowSplash() throws Exception {
        // The application-level init runs before the activity-level one below.
        WxSDK.getInstance().init(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UserProtocolActivity.setAgree(game, true);
        List<String> inits = new ArrayList<>();
        WxSDK.getInstance().init(game, new SyInitConfig(), () -> inits.add("first"));
        // The splash is still up after 10 s: the fallback goes on to init
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(Arrays.asList("first"), inits);
        // The splash then finishes normally: init does not run again
        Robolectric.buildActivity(SplashScreenActivity.class, shadowOf(game).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // Three more seconds run whatever the destroyed splash posted; the list must still hold a
        // single entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList("first"), inits);
    }
}
