/*
 * Drives FloatFrameLayoutView's drag and edge snapping with synthetic touch events on a fixed 1000
 * x 2000 screen and a 100 px ball. Each drag is a down, one move and an up; the idle helper then
 * advances the main-looper clock in 20 ms frames while giving the ball's own thread real time. The
 * move listener copies the last reported position into at, and the assertions read that position,
 * the inner view's translation, and the isSide and adsorbSideType fields.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatFrameLayoutViewTest {
    /**
     * Last x and y passed to the move listener, in the centre-origin coordinates it reports.
     */
    private final float[] at = new float[2];

    @Test
    public void releasedBallSnapsToTheNearAllowedEdge() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View inner = new View(activity);
        // A 1000 x 2000 screen, centre-origin coordinates, a 100 px ball
        FloatFrameLayoutView ball = new FloatFrameLayoutView(activity) {
            @Override
            protected View sideView() {
                return inner;
            }

            @Override
            protected float floatSize() {
                return 100;
            }

            @Override
            protected Rect screenRect() {
                return new Rect(0, 0, 1000, 2000);
            }
        };
        ball.addView(inner);
        activity.setContentView(ball);
        ball.setMoveListener((size, event, x, y) -> {
            at[0] = x;
            at[1] = y;
        });

        // Dropped right of centre: after 1.5 s it slides to the right edge, half hidden
        drag(ball, 800, 1000, 900, 1200);
        // At 1.4 s the delayed snap has not run yet.
        idle(1400);
        assertFalse(ball.isSide);
        idle(3000);
        assertEquals(500, at[0], 0.01);
        assertEquals(200, at[1], 0.01);
        assertEquals(50, inner.getTranslationX(), 0.01);
        assertEquals(SideType.RIGHT, ball.adsorbSideType);
        assertTrue(ball.isSide);

        // A touch within the 1.5 s cancels the pending snap and shows the ball whole
        drag(ball, 300, 600, 150, 500);
        idle(1000);
        // This down comes 1 s after the release, inside the 1.5 s wait, so the pending snap is
        // dropped.
        ball.onTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 500));
        idle(3000);
        assertEquals(0, inner.getTranslationX(), 0.01);
        assertEquals(-400, at[0], 0.01);

        // With only top and bottom allowed, a ball in the upper half goes to the top
        ball.setSideType(SideType.TOP, SideType.BOTTOM);
        // Release at y 300, above the 1000 centre line, so TOP is chosen: y becomes -2000 / 2 =
        // -1000, and the inner view shifts -50 upward.
        drag(ball, 150, 500, 400, 300);
        idle(3000);
        assertEquals(-1000, at[1], 0.01);
        assertEquals(-50, inner.getTranslationY(), 0.01);
        assertEquals(SideType.TOP, ball.adsorbSideType);

        // With every edge allowed, a ball dropped near the top goes to the top edge
        ball.setSideType(SideType.LEFT, SideType.RIGHT, SideType.TOP, SideType.BOTTOM);
        // Release at (450, 60): 60 from the top against 450 from the left, 550 from the right and
        // 1940 from the bottom, so the top is nearest.
        drag(ball, 400, 300, 450, 60);
        idle(3000);
        assertEquals(SideType.TOP, ball.adsorbSideType);
        assertEquals(-1000, at[1], 0.01);
    }

    /**
     * The events go straight to onTouchEvent without any dispatch, so only the ball's own handler
     * sees them.
     */
    private static void drag(FloatFrameLayoutView ball, float x0, float y0, float x1, float y1) {
        ball.onTouchEvent(event(MotionEvent.ACTION_DOWN, x0, y0));
        ball.onTouchEvent(event(MotionEvent.ACTION_MOVE, x1, y1));
        ball.onTouchEvent(event(MotionEvent.ACTION_UP, x1, y1));
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both the current uptime, and meta state is 0.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Advances the clock in frames; the snap and its animators run on the ball's own thread. */
    private static void idle(long millis) throws InterruptedException {
        // Each 20 ms step advances the paused main looper, then sleeps 2 ms in real time so the
        // ball's thread can react.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
        // A final real-time pause and idle flush what the other thread posted after the last
        // frame.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
