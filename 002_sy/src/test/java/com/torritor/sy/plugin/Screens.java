package com.torritor.sy.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.plugin.sy.base.res.PluginEntry;
import com.sy.core.lib.SdkPluginPath;
import com.sy.core.lib.res.ResHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Opens a plugin screen from the intent the code built: the screen must be declared in the plugin
 * manifest, and it is created with the build's plugin resources loaded as the host loads them.
 */
public final class Screens {

    public static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("../../002_sy/src/main/AndroidManifest.xml")));
        assertTrue(type.getName(), type.getName().equals(intent.getComponent().getClassName())
                && manifest.contains("android:name=\"" + type.getName() + "\""));
        loadPluginResources(RuntimeEnvironment.getApplication());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The build's resource package, placed and loaded the way the host loads the plugin's "res"
     */
    public static void loadPluginResources(Context app) throws Exception {
        File res = SdkPluginPath.getApkPluginRes(app);
        res.getParentFile().mkdirs();
        Files.copy(Paths.get("target/plugin-res.ap_"), res.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A game APK without resources of its own stands in for the host package
        File host = new File(res.getParentFile(), "host.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(host))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
        }
        app.getApplicationInfo().sourceDir = host.getPath();
        ResHelper.resetInstance();
        PluginEntry.setPluginResources(ResHelper.getInstance(app).getResources());
    }
}
