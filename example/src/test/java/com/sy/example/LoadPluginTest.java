/*
 * Starts the deployed example game under Robolectric from a fresh data dir through
 * ExampleStart.run, then checks that the plugin file exists, that the hotfix launcher class was
 * defined by the application's own class loader, that plugin resources initialised and that the
 * host recorded a successful load. The servers ExampleStart holds in a static field are stopped
 * after each test.
 */
package com.sy.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sy.core.lib.PluginHelper;
import com.sy.core.lib.res.ResHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleStart.Deployed.class)
public class LoadPluginTest {

    @After
    public void stopServers() {
        ExampleStart.servers.stop();
    }

    /** From a clean app data dir the game's start extracts the .dat, appends its classes, loads its res, launches. */
    @Test
    public void loadPlugin() throws Exception {
        ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
        ExampleStart.run(app, Robolectric.buildActivity(ExampleActivity.class).setup().get(), 10);

        assertTrue(PluginHelper.hasPluginFile(app));
        // initialize=false only looks the class up without running its static initializers;
        // getClassLoader gives the defining loader, so assertSame shows the plugin classes were
        // added to the app loader itself, not to a separate loader.
        Class<?> launcher = Class.forName("com.torritor.sy.hotfix.PluginLauncher", false, app.getClassLoader());
        assertSame(app.getClassLoader(), launcher.getClassLoader());
        assertTrue(ResHelper.getInstance(app).isInitSuccess());
        // the host reports success only when PluginLauncher.launch returned non-null
        assertEquals("success", app.pluginLoad);
    }
}
