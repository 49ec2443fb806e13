/*
 * Checks WatchMan's token calls against an O000000o instance. The blocking getToken refuses to run
 * on the main thread but returns the token from a worker thread. getTokenAsync reports a timeout
 * through its callback when the O000000o call outlasts the given limit.
 */
package com.talrelor.deepguard.mobsec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrelor.deepguard.factory.O000000o;
import com.talrelor.deepguard.result.AntiCheatResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WatchManTest {

    @Test
    public void blockingRequestOnMainThreadIsRefused() {
        // Robolectric runs the case on the main looper thread, so this blocking call is refused
        // with code 202 and an empty token.
        AntiCheatResult result = WatchMan.getInstance().getToken(new O000000o(), 1000, "biz");
        assertEquals(202, result.getCode());
        assertEquals("", result.getToken());
    }

    @Test
    public void goodRequestReturnsTheToken() throws Exception {
        AtomicReference<AntiCheatResult> result = new AtomicReference<>();
        // Off the main thread the same call succeeds, and join makes the result visible before the
        // asserts run.
        Thread worker = new Thread(() -> result.set(WatchMan.getInstance().getToken(new O000000o(), 1000, "biz")));
        worker.start();
        worker.join();
        assertEquals(200, result.get().getCode());
        assertEquals("biz", result.get().getToken());
    }

    @Test
    public void requestThatTimesOutReportsTheTimeout() throws Exception {
        // Overrides O000000o(String) to sleep 5 seconds before answering, far past the 100 ms
        // limit used below.
        O000000o slow = new O000000o() {
            @Override
            public byte[] O000000o(String businessId) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ignore) {
                }
                return super.O000000o(businessId);
            }
        };
        AtomicReference<AntiCheatResult> result = new AtomicReference<>();
        WatchMan.getInstance().getTokenAsync(slow, 100, "biz", result::set);
        // Polls for up to 200 × 10 ms, idling the main looper each time so a callback posted there
        // can run.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The timeout still arrives as code 200; the token holds 302 and the 100 ms limit, joined
        // by a bar.
        assertEquals(200, result.get().getCode());
        assertEquals("302|100", result.get().getToken());
    }
}
