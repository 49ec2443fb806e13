/*
 * Test helpers that bring up plugin screens and the SDK's surroundings under Robolectric. open
 * checks the intent and the manifest text, installs the build's plugin resources, then creates and
 * resumes the activity and drains the main looper. deploy writes the app key into the package
 * meta-data and the server hosts into the business preferences. launchPlugin replays the host's
 * load through private methods reached by reflection. loadPluginResources sets PluginEntry's
 * resources from a freshly reset ResHelper, so each call replaces whatever an earlier call loaded.
 */
package com.torritor.sy.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.plugin.sy.base.LaunchParameter;
import com.plugin.sy.base.config.PluginPlatformConfig;
import com.plugin.sy.base.res.PluginEntry;
import com.sy.core.lib.PluginInvokeManager;
import com.sy.core.lib.SdkPluginPath;
import com.sy.core.lib.WxSdkManager;
import com.sy.core.lib.res.ResHelper;
import com.sy.stubs.server.SyServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Opens a plugin screen from the intent the code built: the screen must be declared in the plugin
 * manifest, and it is created with the build's plugin resources loaded as the host loads them.
 * Also the set-ups that lead there: the game deployed against the servers' stand-in, the host's load.
 */
public final class Screens {

    public static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // The manifest is read as plain text relative to the test's working directory, so the
        // check below is a substring match on the android:name attribute, not a parse.
        String manifest = new String(Files.readAllBytes(Paths.get("../../002_sy/src/main/AndroidManifest.xml")));
        // Fails with the class name as message if the intent's component names another class or
        // the manifest lacks that exact declaration; the intent must carry a component, or
        // getComponent() yields null here.
        assertTrue(type.getName(), type.getName().equals(intent.getComponent().getClassName())
                && manifest.contains("android:name=\"" + type.getName() + "\""));
        // Resources go in before the activity is built, so that onCreate, run by setup(), already
        // sees the build's plugin resources.
        loadPluginResources(RuntimeEnvironment.getApplication());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what the lifecycle posted to the main looper, so the returned activity has settled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The game as deployed: app key 10086 in its meta-data and the servers' stand-in's hosts cached, as the
     * SDK reads them
     */
    public static SyServers deploy(Application app) throws Exception {
        // The servers get the same app key 10086 that the other overload writes into the
        // meta-data.
        return deploy(app, SyServers.start(0).app("10086", "secret-of-10086", "", 12));
    }

    public static SyServers deploy(Application app, SyServers servers) {
        Bundle meta = new Bundle();
        meta.putString("SY_APP_KEY", "10086");
        // Replaces the whole meta-data Bundle on Robolectric's package info, dropping any other
        // keys set there before.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // commit() writes synchronously, so the hosts JSON is stored before this method returns
        // and before any SDK code reads KEY_BUSINESS_LIST.
        app.getSharedPreferences(PluginPlatformConfig.PREF_BUSINESS_NAME, 0).edit()
                .putString(PluginPlatformConfig.KEY_BUSINESS_LIST, servers.hostsJson()).commit();
        return servers;
    }

    /**
     * The host's load, as PluginInvokeManager takes it: WxSdkManager's launch parameter, the file step's
     * resources (the build's), then the launch step, which also runs an init the game asked for before
     */
    public static void launchPlugin(Application app) throws Exception {
        LaunchParameter param = new LaunchParameter();
        // The parameter holds the application only weakly; the caller's reference keeps it alive
        // for the load.
        param.setApplicationWeakReference(new WeakReference<>(app));
        // setLaunchParameter is private, so it is reached through invoke on the singleton's own
        // class.
        invoke(WxSdkManager.getInstance(), "setLaunchParameter", param);
        loadPluginResources(app);
        // A null target makes invoke look on PluginInvokeManager, where the method must be static;
        // it runs last, after the resources are in place.
        invoke(null, "finalizeLoadAfterLockRelease", app, param);
    }

    /** A private step of the host's load, on PluginInvokeManager when the target is null */
    private static void invoke(Object target, String name, Object... args) throws Exception {
        // Only methods declared on this exact class are searched, not inherited ones.
        Class<?> type = target != null ? target.getClass() : PluginInvokeManager.class;
        for (Method method : type.getDeclaredMethods()) {
            // Matching is by name and argument count alone; if two overloads share an arity, the
            // first one getDeclaredMethods returns wins, and that order is unspecified.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                // An exception thrown inside the method arrives wrapped in
                // InvocationTargetException.
                method.invoke(target, args);
                return;
            }
        }
        // With no method of that name and arity, the test fails here instead of silently skipping
        // a step.
        throw new NoSuchMethodException(name);
    }

    /**
     * The build's resource package, placed and loaded the way the host loads the plugin's "res"
     */
    public static void loadPluginResources(Context app) throws Exception {
        // The destination comes from SdkPluginPath, so the file lands where that class says the
        // plugin's res file lives.
        File res = SdkPluginPath.getApkPluginRes(app);
        res.getParentFile().mkdirs();
        // REPLACE_EXISTING lets repeated calls in one run overwrite the earlier copy.
        Files.copy(Paths.get("target/plugin-res.ap_"), res.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // A game APK without resources of its own stands in for the host package
        File host = new File(res.getParentFile(), "host.apk");
        // Closing the zip through try-with-resources writes the entry and the central directory
        // before sourceDir points at the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(host))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
        }
        // Code that takes the host package path from ApplicationInfo now opens this zip.
        app.getApplicationInfo().sourceDir = host.getPath();
        // Clears the cached instance, so getInstance builds anew from the files just written
        // rather than returning one from an earlier call.
        ResHelper.resetInstance();
        PluginEntry.setPluginResources(ResHelper.getInstance(app).getResources());
    }
}
