/*
 * Checks InitRegister's gating: a callback passed to invokeCallback runs at once when nothing is
 * registered, and otherwise waits until every event registered through
 * SyGlobalUtils.initEventRegister has called finish, running only once however many finish calls
 * arrive.
 */
package com.torritor.sy.sdk.core.config;

import static org.junit.Assert.assertEquals;

import com.torritor.sy.sdk.core.SyGlobalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitRegisterTest {

    @Test
    public void callbackRunsOnceEveryRegisteredGroupHasFinished() {
        InitRegister register = new InitRegister();
        // Installed globally so the static initEventRegister calls below register on this
        // instance.
        SyGlobalUtils.instance().setInitRegister(register);
        List<String> runs = new ArrayList<>();

        register.invokeCallback(() -> runs.add("none pending"));
        assertEquals(Arrays.asList("none pending"), runs);

        InitRegister.RegisterEventFinish cps = SyGlobalUtils.initEventRegister("Cps初始化");
        InitRegister.RegisterEventFinish market = SyGlobalUtils.initEventRegister("硬核初始化");
        register.invokeCallback(() -> runs.add("init"));
        cps.finish();
        // A repeated finish from the same group does not count as the other group finishing.
        cps.finish();
        assertEquals(1, runs.size());
        market.finish();
        // Repeated finish calls after the callback has run do not run it again.
        market.finish();
        assertEquals(Arrays.asList("none pending", "init"), runs);
    }
}
