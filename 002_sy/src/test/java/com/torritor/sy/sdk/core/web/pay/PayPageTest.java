/*
 * Robolectric test of the pay page from start to result. It sets the app key in the package
 * meta-data, inits WxSDK and starts PayActivity from a game activity. It then checks, in order:
 * the URL the page loads, how the web view routes links, that a paySuccess from the bridge answers
 * the page's callback and closes it, and that each pay gets exactly one result. A later pay
 * cancels a waiting one, and a page closed or built without pay parameters also ends its pay. One
 * listener collects every result as "result orderId", so the final list shows both the order and
 * the count.
 */
package com.torritor.sy.sdk.core.web.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.plugin.sy.base.core.model.PayInfo;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.plugin.Screens;
import com.torritor.sy.sdk.WxSDK;
import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.URLType;
import com.torritor.sy.sdk.core.fun.pay.PayResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayPageTest {

    @Test
    public void payPageCarriesTheOrderAndAnswersEachPayOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("SY_APP_KEY", "k1");
        // The key has to be in the package's meta-data before init, because that is where the app
        // key in the pay URL comes from.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        WxSDK.getInstance().init(app);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        PayResultListener listener = (result, orderId) -> results.add(result + " " + orderId);

        // Starts PayActivity from the game; the pay parameters travel in the intent.
        PayActivity.pay(game, new PayInfo().setOrderId("cp1").setProductId("p1").setAmount(new BigDecimal("6.00")), listener);
        PayActivity page = Screens.open(PayActivity.class, shadowOf(game).getNextStartedActivity());
        SyWebView view = ((PayFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.sy_fl_web_container)).getSDKWebView();
        ShadowWebView web = shadowOf(view);
        // the app key and each given pay parameter, by its JSON name, follow the pay page address
        assertEquals(SyGlobalUtils.syUtil().config().webUrl().get(URLType.PAY)
                + "?appkey=k1&product_id=p1&cp_trade_no=cp1&total_fee=6.00", web.getLastLoadedUrl());

        // pay links stay in the page; other schemes go to the app that handles them
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://pay.example/next"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?p=1"));
        // The page starts an activity whose data is the exact URL it declined to load.
        assertEquals("weixin://wap/pay?p=1", shadowOf(page).getNextStartedActivity().getDataString());

        // Fires onPageFinished before the bridge call, as a real page would finish loading first.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        ((SyWebView.Bridge) web.getJavascriptInterface(SyWebView.BRIDGE_NAME)).call("paySuccess", "sn1", "c1");
        shadowOf(Looper.getMainLooper()).idle();
        // The page is answered with its own callback id c1 and a null result, and the script first
        // checks that window.syBridgeCallback exists.
        assertEquals("window.syBridgeCallback&&window.syBridgeCallback(\"c1\",null)", web.getLastEvaluatedJavascript());
        // Success closes the page, and the listener got SUCCESS for cp1.
        assertTrue(page.isFinishing());

        // a new pay while one waits cancels the waiting one; a page closed without a result cancels
        PayActivity.pay(game, new PayInfo().setOrderId("cp2"), listener);
        PayActivity.pay(game, new PayInfo().setOrderId("cp3"), listener);
        // cp2's intent is discarded unopened, because starting cp3 has already cancelled cp2.
        shadowOf(game).getNextStartedActivity();
        Intent third = shadowOf(game).getNextStartedActivity();
        ActivityController<PayActivity> closed = Robolectric.buildActivity(PayActivity.class, third).setup();
        // finish() with no result set, followed by destroy, is what reports CANCEL for cp3.
        closed.get().finish();
        closed.pause().stop().destroy();
        assertEquals(Arrays.asList("SUCCESS cp1", "CANCEL cp2", "CANCEL cp3"), results);
        // pay parameters that did not arrive fail the pay
        PayActivity.pay(game, new PayInfo().setOrderId("cp4"), listener);
        // An empty intent carries no pay parameters, so setup alone reports FAILURE for the pay
        // still waiting, cp4.
        Robolectric.buildActivity(PayActivity.class, new Intent()).setup();
        assertEquals(Arrays.asList("SUCCESS cp1", "CANCEL cp2", "CANCEL cp3", "FAILURE cp4"), results);
    }
}
