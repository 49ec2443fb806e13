/*
 * Checks that Utils.stringMapToEnumMap turns the build's string-keyed host map into a map keyed by
 * ReqServer, keeping only keys that match a constant's name.
 */
package com.torritor.sy.sdk.core.utils;

import static org.junit.Assert.assertEquals;

import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.wx.BuildConfig;

import org.junit.Test;

import java.util.EnumSet;
import java.util.Map;

public class UtilsTest {

    @Test
    public void stringMapToEnumMapSkipsKeysNoConstantHas() {
        // HOST_CONFIG also carries CONFIG_NAME and sort.
        Map<ReqServer, String> hosts = Utils.stringMapToEnumMap(BuildConfig.HOST_CONFIG, ReqServer.class);
        // Equal to the full constant set, so every constant got a host and each extra key was
        // dropped without failing the conversion.
        assertEquals(EnumSet.allOf(ReqServer.class), hosts.keySet());
        assertEquals("https://h5.platform-b.example/", hosts.get(ReqServer.SY_SERVER));
    }
}
