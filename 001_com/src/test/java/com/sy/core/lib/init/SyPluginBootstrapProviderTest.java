/*
 * Pins the rule by which SyPluginBootstrapProvider reads its auto-bootstrap meta-data flag.
 * enabledWith swaps the app's meta-data bundle and calls the provider's private static
 * isAutoBootstrapEnabled through reflection, so the rule is checked without starting the provider.
 */
package com.sy.core.lib.init;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SyPluginBootstrapProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private boolean enabledWith(Bundle metaData) throws Exception {
        // Replaces the whole bundle, so each call sees only what this case put in it, null
        // included.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        Method rule = SyPluginBootstrapProvider.class
                .getDeclaredMethod("isAutoBootstrapEnabled", Application.class);
        rule.setAccessible(true);
        // The null receiver works because the method is static; the Boolean result is then
        // unboxed.
        return (Boolean) rule.invoke(null, app);
    }

    @Test
    public void autoBootstrapMetaDataRule() throws Exception {
        // A missing bundle and a missing key both give false.
        assertEquals(false, enabledWith(null));
        assertEquals(false, enabledWith(new Bundle()));
        Bundle bundle = new Bundle();
        bundle.putBoolean(SyPluginBootstrapProvider.META_DATA_AUTO_BOOTSTRAP, true);
        assertEquals(true, enabledWith(bundle));
        bundle.putBoolean(SyPluginBootstrapProvider.META_DATA_AUTO_BOOTSTRAP, false);
        assertEquals(false, enabledWith(bundle));
        // Each put replaces the value under the same key and changes its type. Ints count as true
        // when non-zero. A string such as " FALSE " gives false despite its case and spaces, while
        // "yes" gives true.
        bundle.putInt(SyPluginBootstrapProvider.META_DATA_AUTO_BOOTSTRAP, 0);
        assertEquals(false, enabledWith(bundle));
        bundle.putInt(SyPluginBootstrapProvider.META_DATA_AUTO_BOOTSTRAP, 2);
        assertEquals(true, enabledWith(bundle));
        bundle.putString(SyPluginBootstrapProvider.META_DATA_AUTO_BOOTSTRAP, " FALSE ");
        assertEquals(false, enabledWith(bundle));
        bundle.putString(SyPluginBootstrapProvider.META_DATA_AUTO_BOOTSTRAP, "yes");
        assertEquals(true, enabledWith(bundle));
    }
}
