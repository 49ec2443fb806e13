/*
 * Robolectric tests of how PluginHelper handles the plugin package. Covered paths are extracting a
 * local package file into the plugin directory, fetching a published build from the local server
 * and checking its SHA-256, and reporting downloads and loads back to that server. writeDat builds
 * a zip at the path the SDK reads its package from, with config.properties holding the channel and
 * version. Each case then calls PluginHelper and checks the files under SdkPluginPath and the
 * values kept in SpUtil. Network work runs on other threads, so await polls the server's report
 * list.
 */
package com.sy.core.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.plugin.sy.base.PluginConstant;
import com.plugin.sy.base.utils.DeviceUtil;
import com.sy.core.lib.http.PluginRetrofitClient;
import com.sy.core.lib.utils.SpUtil;
import com.sy.stubs.server.SyServers;
import com.torritor.sy.plugin.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Static so the server object made for the first case is reused: later cases redeploy with it
     * instead of starting another.
     */
    private static SyServers servers;

    /**
     * A failed load is reported to the hotfix server: its stand-in's, through the cached business hosts; the
     * deployment gives the key that checks the stand-in's builds. The download manager keeps the hotfix host it
     * reads first for the process, so one stand-in serves the class.
     */
    @Before
    public void pointAtServers() throws Exception {
        servers = servers == null ? Screens.deploy((Application) context) : Screens.deploy((Application) context, servers);
        // Puts the servers' plugin public key into the app's metadata under the SDK's key, so
        // builds from these servers can be checked.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(PluginConstant.KEY_META_DATA_PLUGIN_PUBLIC_KEY, servers.pluginPublicKey());
    }

    private File writeDat(String... entries) throws Exception {
        File dat = SdkPluginPath.getApkPluginPathFile(context);
        dat.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dat))) {
            for (String name : entries) {
                zip.putNextEntry(new ZipEntry(name));
                String body = name.equals("config.properties")
                        ? "plugin_info=wx_channel\nplugin_version=5.6.49.1\n" : "bytes of " + name;
                zip.write(body.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return dat;
    }

    /** The hotfix server offers a build: downloaded and checked, then unzipped by the next load, which reports it */
    @Test
    public void publishedUpdateIsDownloadedCheckedUnzippedAndItsLoadReported() throws Exception {
        File build = new File(context.getCacheDir(), "build.dat");
        // Moves the built zip out of the package path into the cache, so the package path stays
        // empty until the download fills it; renameTo returns false when the move fails.
        assertTrue(writeDat("dex1", "res", "config.properties").renameTo(build));
        // Publishes the file as build id 8, the id that both the download report and the saved
        // record must carry.
        servers.publishPlugin(build, "8");

        // The request runs off the test thread, so the case waits on the server's reports rather
        // than on the call.
        PluginHelper.requestPluginInfo(context);
        await(() -> servers.reports().stream().anyMatch(r -> r.startsWith("downloadSuccessCallback ") && r.contains("\"id\":\"8\"")));
        // Once the download succeeds, the build id is saved in preferences and the downloaded file
        // sits at the package path.
        assertEquals("8", SpUtil.getSpValue(context, "sp_key_plugin_record_id", ""));
        assertTrue(SdkPluginPath.getApkPluginPathFile(context).isFile());

        // The next start's file step unzips the download; its launch step reports the load
        assertTrue(PluginHelper.checkLocalPluginInternal(context));
        assertEquals("unzip_new_plugin_success_status", SpUtil.getSpValue(context, "sp_key_plugin_network_load_status", ""));
        PluginHelper.checkNetWorkVersionLoadStatus(context);
        await(() -> servers.reports().stream().anyMatch(r -> r.startsWith("fixSuccessCallback ") && r.contains("\"id\":\"8\"")));
    }

    @Test
    public void updateWhoseSha256DoesNotMatchIsNotKept() throws Exception {
        File build = new File(context.getCacheDir(), "build.dat");
        assertTrue(writeDat("dex1", "res", "config.properties").renameTo(build));
        servers.publishPlugin(build, "9");
        // Appending one byte after publishing makes the file served differ from the build
        // published as id 9.
        Files.write(build.toPath(), new byte[]{1}, StandardOpenOption.APPEND);

        PluginHelper.requestPluginInfo(context);
        // The failure report carries the package-check message; the download is not kept and no
        // build id is saved.
        await(() -> servers.reports().stream().anyMatch(r -> r.startsWith("fixFailCallback ") && r.contains("插件包校验失败")));
        assertFalse(SdkPluginPath.getApkPluginPathFile(context).exists());
        assertEquals("", SpUtil.getSpValue(context, "sp_key_plugin_record_id", ""));
    }

    @Test
    public void eachHotfixAddressGetsItsOwnClient() {
        // Clients are per address: asking for a second base URL must not hand back the client
        // built for the first.
        assertEquals("http://a.example/", PluginRetrofitClient.getClient("http://a.example/").baseUrl().toString());
        assertEquals("http://b.example/", PluginRetrofitClient.getClient("http://b.example/").baseUrl().toString());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 seconds, then asserts once more so a condition
        // that is still false fails the case.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void localPackageIsExtractedAndItsInfoRecorded() throws Exception {
        File dat = writeDat("dex1", "res", "config.properties");

        assertTrue(PluginHelper.checkLocalPluginInternal(context));

        assertTrue(PluginHelper.hasPluginFile(context));
        assertTrue(SdkPluginPath.getApkPluginDexList(context).get(0).isFile());
        assertFalse(SdkPluginPath.getApkPluginStagingDir(context).exists());
        assertFalse(dat.exists());
        assertEquals("5.6.49.1", SpUtil.getSpValue(context, "sp_key_plugin_version", ""));
        assertEquals("wx_channel", SpUtil.getSpValue(context, "sp_key_plugin_channel_name", ""));
        assertEquals("5.6.49.1", DeviceUtil.getPluginVersion(context));
    }

    @Test
    public void packageMissingAnEntryLeavesNoHalfState() throws Exception {
        // The package lacks the res entry, so the load fails and must remove everything it
        // extracted, staging included.
        writeDat("dex1", "config.properties");

        assertFalse(PluginHelper.checkLocalPluginInternal(context));

        assertFalse(PluginHelper.hasPluginFile(context));
        assertFalse(SdkPluginPath.getApkPluginStagingDir(context).exists());
        assertFalse(SdkPluginPath.getApkPluginDexList(context).get(0).exists());
        assertFalse(SdkPluginPath.getApkPluginConfig(context).exists());
    }

    @Test
    public void corruptPackageOverALivePluginTakesTheFailurePath() throws Exception {
        writeDat("dex1", "res", "config.properties");
        // Installs a good plugin first, so the corrupt package below lands over a plugin that is
        // already in place.
        assertTrue(PluginHelper.checkLocalPluginInternal(context));
        File dat = SdkPluginPath.getApkPluginPathFile(context);
        // Overwrites the package path with bytes that are not a zip.
        try (FileOutputStream out = new FileOutputStream(dat)) {
            out.write("not a zip".getBytes(StandardCharsets.UTF_8));
        }

        assertFalse(PluginHelper.checkLocalPluginInternal(context));

        // A failed load over a live plugin removes that plugin as well: no plugin file, no staging
        // directory, no res.
        assertFalse(PluginHelper.hasPluginFile(context));
        assertFalse(SdkPluginPath.getApkPluginStagingDir(context).exists());
        assertFalse(SdkPluginPath.getApkPluginRes(context).exists());
    }
}
