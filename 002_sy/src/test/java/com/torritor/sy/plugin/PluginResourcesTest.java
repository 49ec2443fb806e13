/*
 * Checks that the plugin's packaged resources load and resolve through PluginEntry. Every core
 * layout must inflate with the plugin's inflater. Ids and layouts found by name must match the
 * compiled R values and contain the expected views. Named drawables, colors, a dimension and a
 * string must exist. Screens.loadPluginResources must run first, because every lookup after it
 * goes through PluginEntry.
 */
package com.torritor.sy.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.plugin.sy.base.res.PluginEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PluginResourcesTest {

    @Test
    public void packagedLayoutsInflateAndByNameLookupsResolve() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Screens.loadPluginResources(app);
        LayoutInflater inflater = PluginEntry.getPluginLayoutInflater(app);

        // Reflects over the generated R.layout class, where each public static int field is a
        // layout id, so newly added layouts are covered without editing the test.
        for (Field layout : com.torritor.sy.sdk.core.R.layout.class.getFields()) {
            // Inflates with a null root. An inflation exception fails the test as surely as a null
            // result does.
            assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), null));
        }
        // The lookup by name must give the same id that the compiled R class holds.
        assertEquals(com.torritor.sy.sdk.lib.view.propocol.R.id.btn_agree, PluginEntry.getId("btn_agree"));
        // A game APK's own resources are package 0x7f; the plugin's must not share it
        assertNotEquals(0x7f, PluginEntry.getId("btn_agree") >>> 24);

        // In each row the first name is a layout and the rest are ids that must be found inside
        // it.
        String[][] byName = {
                {"sy_float_ball_view", "sy_float_container", "sy_float_fall_iv", "sy_float_red_point"},
                {"sy_float_hide_flip_prompt", "sy_iv_float_flip_prompt_icon", "sy_btn_cancel", "sy_btn_dismiss"},
                {"sy_float_hide_prompt", "sy_float_prompt_ll", "sy_float_prompt_iv", "sy_float_prompt_tv_tip"}};
        for (String[] names : byName) {
            // With attachToRoot true, inflate returns the FrameLayout root itself, and
            // findViewById then searches the inflated children.
            View root = inflater.inflate(PluginEntry.getLayoutId(names[0]), new FrameLayout(app), true);
            for (int i = 1; i < names.length; i++) {
                assertNotNull(names[i], root.findViewById(PluginEntry.getId(names[i])));
            }
        }
        View ball = inflater.inflate(PluginEntry.getLayoutId("sy_float_ball_view"), new FrameLayout(app), true);
        // A view's params are generated by its parent, or by the FrameLayout root when it is the
        // layout's top view, so this pins the red point's container type.
        assertTrue(ball.findViewById(PluginEntry.getId("sy_float_red_point")).getLayoutParams()
                instanceof FrameLayout.LayoutParams);
        assertTrue(ball.findViewById(PluginEntry.getId("sy_float_fall_iv")) instanceof ImageView);

        for (String drawable : new String[]{"sy_age_eight", "sy_age_twelve", "sy_age_sixteen", "sy_tg2_bg",
                "sy_tg2_bg2", "sy_tg2_white", "sy_tg2_switch_switch_btn", "sy_float_fall_icon",
                "sy_float_fall_icon_dhmx", "sy_float_hide_gif_01", "sy_float_hide_gif_03"}) {
            assertNotNull(drawable, PluginEntry.getDrawableByName(app, drawable));
        }
        // Two views asking for one drawable get an instance each
        assertNotSame(PluginEntry.getDrawableByName(app, "sy_age_eight"), PluginEntry.getDrawableByName(app, "sy_age_eight"));
        for (String color : new String[]{"default_background_color", "sy_height_weight_color", "sy_float_select_color"}) {
            assertNotNull(color, PluginEntry.getColorByName(app, color));
        }
        // -1f is the fallback for a name that does not resolve, so a positive value proves the
        // lookup worked.
        assertTrue(PluginEntry.getDimensionByName("sy_float_ball_size_new", -1f) > 0);
        // GuidanceFragment spans these two names inside the message
        String msg = PluginEntry.getPluginResources().getString(
                com.torritor.sy.sdk.lib.view.propocol.R.string.wx_person_provider_guidance_protocol_msg);
        // Both bracketed titles must appear in the string, or the spans cannot find them.
        assertTrue(msg.contains("《用户隐私保护协议》") && msg.contains("《用户服务协议》"));
    }
}
