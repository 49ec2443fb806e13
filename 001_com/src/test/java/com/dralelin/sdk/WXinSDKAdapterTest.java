package com.dralelin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dralelin.sdk.base.AimiPayParams;
import com.dralelin.sdk.base.AimiRoleData;
import com.sy.core.lib.SentEvents;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WXinSDKAdapterTest {
    private final SentEvents sent = new SentEvents().start();
    private final WXinSDKAdapter adapter = new WXinSDKAdapter();
    private final AimiSdkAccount account = AimiSdkAccount.getInstance();

    @After
    public void tearDown() {
        sent.stop();
    }

    @Test
    public void accountJsonGoesToTheServerLogin() {
        adapter.accountCallback.onSuccess(
                "{\"authorize_code\":\"c1\",\"ext_info\":\"key\",\"xx_game_id\":\"9\",\"channel\":\"3\"}");

        Map<String, String> params = account.getLastParams();
        assertEquals("c1", params.get("authorize_code"));
        assertEquals("key", params.get("ext_info"));
        assertEquals("", params.get("device_id"));
        assertEquals("login", account.getLastMethod());
    }

    @Test
    public void accountWithoutIdCardWaitsForRealName() {
        Map<String, String> before = account.getLastParams();
        int results = DralelinSdk.getInstance().getResultCodes().size();

        adapter.accountCallback.onSuccess("{\"is_bind_ID_card\":\"0\",\"authorize_code\":\"c2\"}");

        assertSame(before, account.getLastParams());
        assertEquals(results, DralelinSdk.getInstance().getResultCodes().size());
    }

    @Test
    public void payReachesThePluginInCents() throws Exception {
        AimiPayParams pay = new AimiPayParams();
        pay.setOrderid("order-9");
        pay.setRoleid("r1");
        pay.setServerid("s1");
        pay.setProductid("gem60");
        pay.setAmount("6.99");
        pay.setRatio("10");
        adapter.toSdkPay(pay, null);

        JSONObject data = sent.data("sy-plugin-pay");
        assertEquals("order-9", data.getString("cp_trade_no"));
        assertEquals("r1", data.getString("app_role_id"));
        assertEquals("s1", data.getString("server_id"));
        assertEquals("gem60", data.getString("product_id"));
        assertEquals(699, data.getInt("total_fee"));
        assertEquals(10, data.getInt("exchange_rate"));
    }

    @Test
    public void levelUpRoleDataIsReportedAsUpgradeLevel() throws Exception {
        AimiRoleData role = new AimiRoleData();
        role.setRoleType("3");
        role.setRoleId("r1");
        role.setLevel("12");
        role.setVip("x");
        role.setPartyName("guild");
        role.setRoleCreateTime("0");
        role.setBalance("8.5");
        adapter.submitData(role, null);

        JSONObject data = sent.data("sy-plugin-report");
        assertEquals("UPGRADE_LEVEL", data.getString("report"));
        JSONObject message = data.getJSONObject("roleMessage");
        assertEquals(12, message.getInt("level"));
        assertEquals("guild", message.getString("guild"));
        assertEquals(8.5, message.getDouble("money"), 0);
        assertNull(message.opt("vipLevel"));
    }
}
