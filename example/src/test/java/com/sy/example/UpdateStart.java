/*
 * main has two roles, chosen by the sy.device property: without it, main starts SyServers, runs
 * this class twice in child JVMs and then prints the servers' calls and reports; with it, as in
 * each child, main hands the class to ExampleStart.runQuietly to run the start test. Each child
 * gets the device directory, the hosts JSON and the plugin public key as system properties, which
 * Device reads before the app starts. State passes from one start to the next only through the
 * device directory: Device copies it into the fresh data dir, and start copies the data dir back
 * when it is done.
 */
package com.sy.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.plugin.sy.base.PluginConstant;
import com.plugin.sy.base.config.PluginPlatformConfig;
import com.sy.stubs.server.SyServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

/**
 * The update start (README "Update"): the servers' stand-in publishes the build's own plugin package as an update,
 * and the game starts twice, each time in a JVM of its own as a process on a phone, with the app's data dir kept
 * between the two as a phone keeps it. The first start loads the plugin from its assets, downloads the update,
 * checks it and keeps it; the second unzips it, loads it and reports the load to the hotfix server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdateStart.Device.class)
public class UpdateStart {
    /** The update: the build's plugin package, as the game's assets carry it */
    private static final File BUILD = new File("../build/sdk/target/plugin-dat/assets/pluginSySDK.dat");

    /** The deployed game on a phone that keeps its data dir: the stand-in's hosts and plugin key as its settings. */
    public static class Device extends ExampleApplication {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // Restores the data dir saved by the previous start before the app's onCreate runs, so
            // the second start finds what the first kept; on the first start the device dir is
            // still empty, so only its root is walked and nothing is copied.
            copy(new File(System.getProperty("sy.device")).toPath(), getDataDir().toPath());
            // commit, unlike apply, writes before returning, so the hosts list is stored before
            // the app goes on to start.
            getSharedPreferences(PluginPlatformConfig.PREF_BUSINESS_NAME, 0).edit()
                    .putString(PluginPlatformConfig.KEY_BUSINESS_LIST, System.getProperty("sy.hosts")).commit();
            // Edits Robolectric's own record of this package, so the meta-data the app reads back
            // carries the servers' plugin public key.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData
                    .putString(PluginConstant.KEY_META_DATA_PLUGIN_PUBLIC_KEY, System.getProperty("sy.pluginKey"));
        }
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("sy.device") != null) {
            ExampleStart.runQuietly(UpdateStart.class);
        }
        // The servers are started once here and outlive both child JVMs, so the first start's
        // download and the second start's load report reach the same server, whose calls are
        // printed at the end.
        SyServers servers = SyServers.start(0).app(ExampleStart.APP_KEY, "example-app-secret", "", 12)
                .publishPlugin(BUILD, "2");
        // Created empty: the first start copies nothing in, and afterwards the dir holds only what
        // that start left in its data dir.
        Path device = Files.createTempDirectory("sy-device");
        for (String start : new String[]{"first start", "second start"}) {
            ExampleStart.OUT.println("== " + start);
            // Each start is a fresh JVM on the same class path, so nothing in memory survives from
            // one start to the next; inheritIO sends the child's output to this console.
            Process game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "-Drobolectric.usePreinstrumentedJars=false", "-Dsy.device=" + device,
                    "-Dsy.hosts=" + servers.hostsJson(), "-Dsy.pluginKey=" + servers.pluginPublicKey(),
                    "-cp", System.getProperty("java.class.path"), UpdateStart.class.getName()).inheritIO().start();
            // A failed start ends the run with status 1, skipping the second start and the
            // summary.
            if (game.waitFor() != 0) {
                System.exit(1);
            }
        }
        ExampleStart.OUT.println("== the servers' stand-in");
        ExampleStart.printCalls(servers);
        for (String report : servers.reports()) {
            ExampleStart.print("server: report " + report);
        }
        servers.stop();
    }

    /** One start: the game runs until the update is kept (first start) or its load is reported (second). */
    @Test
    public void start() {
        ExampleApplication app = (ExampleApplication) RuntimeEnvironment.getApplication();
        // At most 200 rounds, each advancing the main looper by 50 ms and then sleeping 50 ms,
        // about 10 s of real time in all; the real sleep gives work on other threads time to
        // progress between idles.
        for (int i = 0; i < 200 && !done(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
        ExampleStart.printLog();
        // Runs whether or not done() became true, so the next start sees whatever this one managed
        // to keep.
        copy(app.getDataDir().toPath(), new File(System.getProperty("sy.device")).toPath());
    }

    /** The hotfix server has answered the download's report (first start) or the load's (second). */
    private static boolean done() {
        // Scans every log line Robolectric captured in this JVM; either prefix ends a start, so
        // the first start stops as soon as the download report is answered, before any load
        // report.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("PluginDownloadManager reportPluginDownloadStatus:")
                || item.msg.startsWith("PluginHelper reportPluginLoadStatus:"));
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies a directory tree over another. */
    private static void copy(Path from, Path to) {
        // Files.walk visits a directory before its contents, so each directory exists before files
        // are copied into it; try-with-resources closes the stream.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string, so from and to may be on different
                // file systems without a provider mismatch.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    // Existing files are overwritten; files in the target that are absent from the
                    // source are left in place.
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
