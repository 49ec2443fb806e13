package com.sy.core.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.plugin.sy.base.config.PluginPlatformConfig;
import com.plugin.sy.base.utils.DeviceUtil;
import com.sy.core.lib.utils.SpUtil;
import com.sy.stubs.server.SyServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SyServers servers;

    /** A failed load is reported to the hotfix server: its stand-in's, through the cached business hosts */
    @Before
    public void pointAtServers() throws Exception {
        servers = SyServers.start(0);
        context.getSharedPreferences(PluginPlatformConfig.PREF_BUSINESS_NAME, 0).edit()
                .putString(PluginPlatformConfig.KEY_BUSINESS_LIST, servers.hostsJson()).commit();
    }

    @After
    public void stopServers() {
        servers.stop();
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
        assertTrue(PluginHelper.checkLocalPluginInternal(context));
        File dat = SdkPluginPath.getApkPluginPathFile(context);
        try (FileOutputStream out = new FileOutputStream(dat)) {
            out.write("not a zip".getBytes(StandardCharsets.UTF_8));
        }

        assertFalse(PluginHelper.checkLocalPluginInternal(context));

        assertFalse(PluginHelper.hasPluginFile(context));
        assertFalse(SdkPluginPath.getApkPluginStagingDir(context).exists());
        assertFalse(SdkPluginPath.getApkPluginRes(context).exists());
    }
}
