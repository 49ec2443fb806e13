/*
 * Checks that BaseSyPlatform, through its WxSyPlatform subclass, turns game reports into plugin
 * events. SentEvents is started per instance and stopped after each case, and each case reads the
 * last event of a name with sent.data.
 */
package com.torritor.fx.platform.sy.base;

import static org.junit.Assert.assertEquals;

import com.sy.core.lib.SentEvents;
import com.torritor.fx.platform.wx.WxSyPlatform;
import com.torritor.fx.sdk.core.entity.Report;
import com.torritor.fx.sdk.core.entity.RoleMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BaseSyPlatformTest {
    private final SentEvents sent = new SentEvents().start();
    private final BaseSyPlatform platform = new WxSyPlatform();

    @After
    public void tearDown() {
        sent.stop();
    }

    @Test
    public void fxRoleReportBecomesThePluginsReport() throws Exception {
        // FX_QUEST_FINISH goes out as the plugin report QUEST_FINISH, and the role's fx-prefixed
        // quest fields lose the prefix: FxQuestId q7 becomes questId, FxQuestValue 3 becomes
        // questValue, FxSectionSum 5 becomes sectionSum.
        platform.reportedData(Report.FX_QUEST_FINISH, new RoleMessage()
                .setRoleId("r1").setLevel(30).setFxQuestId("q7").setFxQuestValue(3).setFxSectionSum(5));

        JSONObject data = sent.data("sy-plugin-report");
        assertEquals("QUEST_FINISH", data.getString("report"));
        JSONObject role = data.getJSONObject("roleMessage");
        assertEquals("r1", role.getString("roleId"));
        assertEquals(30, role.getInt("level"));
        assertEquals("q7", role.getString("questId"));
        assertEquals(3, role.getInt("questValue"));
        assertEquals(5, role.getInt("sectionSum"));
        // gameRoleSum is never set on the RoleMessage, yet it arrives as 1.
        assertEquals(1, role.getInt("gameRoleSum"));
    }

    @Test
    public void eventMapsAreSentAsGiven() throws Exception {
        HashMap<String, Object> behaviour = new HashMap<>();
        behaviour.put("action", "open_mall");
        platform.reportGameBehaviorEvent(behaviour);
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("stage", 4);
        // dataReport's type and event name become the event data's type and eventName, the extra
        // map is nested unchanged under extra, and the last argument is null.
        platform.dataReport("level_end", "1", extra, null);

        // The behaviour map's keys go out as the event data itself, with no wrapper.
        assertEquals("open_mall", sent.data("sy-plugin-game-behavior-report").getString("action"));
        JSONObject report = sent.data("sy-plugin-data-report");
        assertEquals("level_end", report.getString("type"));
        assertEquals("1", report.getString("eventName"));
        assertEquals(4, report.getJSONObject("extra").getInt("stage"));
    }
}
