/*
 * Checks the order in which SyUrlConfig picks a server host. With nothing cached, requestInit
 * keeps the built-in host from BuildConfig.HOST_CONFIG. After hosts are saved the way a host-list
 * answer is kept, a second requestInit takes the cached ones, while a server missing from the
 * cached map keeps its built-in host.
 */
package com.torritor.sy.sdk.core.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.ReqServer;
import com.torritor.sy.sdk.core.utils.Utils;
import com.torritor.sy.sdk.core.utils.host.BusinessHostUtil;
import com.torritor.sy.sdk.core.utils.host.SyHostUtil;
import com.torritor.sy.sdk.wx.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SyUrlConfigTest {

    @Test
    public void cachedHostsWinOverBuiltIn() {
        Application app = RuntimeEnvironment.getApplication();
        // Only application() is asked for.
        UtilFactory utilFactory = (UtilFactory) Proxy.newProxyInstance(UtilFactory.class.getClassLoader(),
                new Class[]{UtilFactory.class}, (proxy, method, args) -> app);
        // Built-in hosts, parsed from the build's string map into a map keyed by ReqServer.
        Map<ReqServer, String> builtIn = Utils.stringMapToEnumMap(BuildConfig.HOST_CONFIG, ReqServer.class);
        SyUrlConfig urls = new SyUrlConfig(null, utilFactory, new ConfigParams(false, builtIn, new HashMap<>()));

        urls.requestInit();
        assertEquals(builtIn.get(ReqServer.WEB_SERVER), urls.getHost(ReqServer.WEB_SERVER));

        // As ConfigFactory.queryHostList keeps a host-list answer.
        Map<String, String> served = new HashMap<>();
        served.put("web_server", "https://web.cached.example/");
        served.put("sy_server", "https://sy.cached.example/");
        // Both stores are written, the sy host through SyHostUtil and the whole map through
        // BusinessHostUtil.
        SyHostUtil.addNewHost(app, served.get("sy_server"));
        BusinessHostUtil.saveBusinessHost(served, builtIn, utilFactory);
        urls.requestInit();
        assertEquals("https://web.cached.example/", urls.getHost(ReqServer.WEB_SERVER));
        assertEquals("https://sy.cached.example/", urls.getHost(ReqServer.SY_SERVER));
        // AD_SERVER is absent from the cached map, so its built-in host stays.
        assertEquals(builtIn.get(ReqServer.AD_SERVER), urls.getHost(ReqServer.AD_SERVER));
    }
}
