/*
 * Robolectric tests of the user-protocol consent screen. ask() starts it through toSkip with two
 * page URLs and opens the activity started for a result. answer() hands the finished screen's
 * result back to the game, which makes the listener fire and the consent be recorded. One test
 * agrees, follows the private-protocol link and checks that a later toSkip answers at once without
 * showing the screen. The other checks that back is ignored, that a first refuse only shows a tip,
 * and that a second refuse closes with unAgree and records nothing.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.torritor.sy.plugin.Screens;
import com.torritor.sy.sdk.lib.view.propocol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserProtocolTest {

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh game activity and an
     * empty answers list.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each answer in order, so the tests can check both which answer came and how many
     * times.
     */
    private final OnUserProtocolResponseListener listener = new OnUserProtocolResponseListener() {
        @Override
        public void agree() {
            answers.add("agree");
        }

        @Override
        public void unAgree() {
            answers.add("unAgree");
        }
    };

    /** Asks through toSkip and opens the screen it starts. */
    private UserProtocolActivity ask() throws Exception {
        UserProtocolActivity.toSkip(game, "https://p.example/user", "https://p.example/private", listener);
        // The start may be posted, so the looper is idled before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.open(UserProtocolActivity.class, shadowOf(game).getNextStartedActivityForResult().intent);
    }

    /** The closed screen's result goes back to the game, as Android hands it back. */
    private void answer(UserProtocolActivity screen) {
        assertTrue(screen.isFinishing());
        ShadowActivity closed = shadowOf(screen);
        // The listener fires only once the game receives this result, so each test must call
        // answer before it checks the answers list.
        shadowOf(game).receiveResult(screen.getIntent(), closed.getResultCode(), closed.getResultIntent());
    }

    @Test
    public void agreeRecordsConsentAndGoesOn() throws Exception {
        UserProtocolActivity screen = ask();
        // the private-protocol link opens the page it names
        TextView content = screen.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The first clickable span in the content text is expected to be the private-protocol
        // link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://p.example/private", web.getStringExtra("url"));
        // Opening the linked page checks that ProtocolWebActivity starts from that intent.
        Screens.open(ProtocolWebActivity.class, web);

        screen.findViewById(R.id.btn_agree).performClick();
        answer(screen);
        assertEquals(Arrays.asList("agree"), answers);
        // The agreement stays stored for the game's context after the screen has closed.
        assertTrue(UserProtocolActivity.agree(game));
        // once agreed, nothing is asked again
        shadowOf(game).clearNextStartedActivities();
        // This overload takes no URLs; since consent is stored, it answers agree directly and
        // starts no screen.
        UserProtocolActivity.toSkip(game, listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("agree", "agree"), answers);
    }

    @Test
    public void refuseShowsTheTipAndASecondRefuseExits() throws Exception {
        UserProtocolActivity screen = ask();
        // Back does not close the screen; the following assertFalse on isFinishing confirms it.
        screen.onBackPressed();
        // The first refuse keeps the screen open and puts a GuidanceDisagreeTipFragment into
        // wx_protocol_container.
        screen.findViewById(R.id.btn_refuse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.wx_protocol_container)
                instanceof GuidanceDisagreeTipFragment);

        // Only the second refuse closes the screen, with unAgree as the single answer.
        screen.findViewById(R.id.btn_refuse).performClick();
        answer(screen);
        assertEquals(Arrays.asList("unAgree"), answers);
        assertFalse(UserProtocolActivity.agree(game));
    }
}
