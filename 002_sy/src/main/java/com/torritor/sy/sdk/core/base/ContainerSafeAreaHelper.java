/*
 * Pads a container so its content stays clear of system bars, display cutouts and screen areas
 * outside the window's visible frame, but only while the container fills its parent. Two sources
 * feed three insets: left, right and bottom. Window insets arrive through the container's insets
 * listener, and visible insets are measured against getWindowVisibleDisplayFrame in a global
 * layout listener. apply installs both listeners once and then refreshes; refresh re-measures on a
 * posted message; destroy removes the listeners. Padding is the padding captured at construction
 * plus, per side, the larger of the two insets; top padding never changes.
 */
package com.torritor.sy.sdk.core.base;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;

import java.lang.ref.WeakReference;

final class ContainerSafeAreaHelper {
    /**
     * Measured gaps larger than this count as 0. At density 3 the cap is 288 px, so a gap taller
     * than that adds no padding.
     */
    private static final int MAX_VISIBLE_INSET_DP = 96;

    private final int maxVisibleInsetPx;

    private final WeakReference<Activity> activityRef;
    private final View container;
    /**
     * Captured at construction, so padding that other code sets later is overwritten by
     * applyPadding.
     */
    private final int basePaddingLeft;
    private final int basePaddingTop;
    private final int basePaddingRight;
    private final int basePaddingBottom;

    private boolean installed = false;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private int windowInsetLeft = 0;
    private int windowInsetRight = 0;
    private int windowInsetBottom = 0;
    private int visibleInsetLeft = 0;
    private int visibleInsetRight = 0;
    private int visibleInsetBottom = 0;

    ContainerSafeAreaHelper(Activity activity, View container) {
        this.activityRef = new WeakReference<>(activity);
        this.container = container;
        this.basePaddingLeft = container.getPaddingLeft();
        this.basePaddingTop = container.getPaddingTop();
        this.basePaddingRight = container.getPaddingRight();
        this.basePaddingBottom = container.getPaddingBottom();
        this.maxVisibleInsetPx = dpToPx(container, MAX_VISIBLE_INSET_DP);
    }

    void apply() {
        installIfNeeded();
        refresh();
    }

    void refresh() {
        // Posted so that measuring runs after the current message; requestApplyInsets then asks
        // for window insets to be dispatched again to the listener.
        container.post(() -> {
            updateVisibleInsets();
            applyPadding();
            container.requestApplyInsets();
        });
    }

    void destroy() {
        if (globalLayoutListener != null) {
            ViewTreeObserver observer = container.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(globalLayoutListener);
            }
            globalLayoutListener = null;
        }
        container.setOnApplyWindowInsetsListener(null);
    }

    private void installIfNeeded() {
        if (installed) {
            return;
        }

        installed = true;
        container.setOnApplyWindowInsetsListener((v, insets) -> {
            updateWindowInsets(insets);
            applyPadding();
            // The insets are returned unconsumed, so the insets themselves are passed on
            // unchanged.
            return insets;
        });

        globalLayoutListener = () -> {
            updateVisibleInsets();
            applyPadding();
        };
        // A padding change triggers another layout pass and this listener again; the equality
        // check in setPadding ends that loop.
        container.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void updateWindowInsets(WindowInsets insets) {
        int left = insets.getStableInsetLeft();
        int right = insets.getStableInsetRight();
        int bottom = insets.getStableInsetBottom();

        // Display cutouts are only read from API 28 (P) on; the larger of the stable inset and the
        // cutout safe inset wins on each side.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets.getDisplayCutout() != null) {
            left = Math.max(left, insets.getDisplayCutout().getSafeInsetLeft());
            right = Math.max(right, insets.getDisplayCutout().getSafeInsetRight());
            bottom = Math.max(bottom, insets.getDisplayCutout().getSafeInsetBottom());
        }

        windowInsetLeft = left;
        windowInsetRight = right;
        windowInsetBottom = bottom;
    }

    private void updateVisibleInsets() {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // Before the first layout the container has no size, so the previous visible insets are
        // kept.
        if (container.getWidth() <= 0 || container.getHeight() <= 0) {
            return;
        }

        Rect visibleFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        int[] location = new int[2];
        container.getLocationOnScreen(location);

        visibleInsetLeft = normalizeVisibleInset(visibleFrame.left - location[0]);
        // Example: a container at x=0 with width 2400 and the visible frame's right edge at 2268
        // gives 132 px on the right, which is kept if it is under the cap.
        visibleInsetRight = normalizeVisibleInset(location[0] + container.getWidth() - visibleFrame.right);
        visibleInsetBottom = normalizeVisibleInset(location[1] + container.getHeight() - visibleFrame.bottom);
    }

    private int normalizeVisibleInset(int inset) {
        // A non-positive value means the container does not extend past the visible frame on that
        // side.
        if (inset <= 0 || inset > maxVisibleInsetPx) {
            return 0;
        }
        return inset;
    }

    private void applyPadding() {
        // A shrunk container gets only its base padding, so the insets do not shrink it further.
        if (!isMatchParent()) {
            setBasePadding();
            return;
        }

        int left = Math.max(windowInsetLeft, visibleInsetLeft);
        int right = Math.max(windowInsetRight, visibleInsetRight);
        int bottom = Math.max(windowInsetBottom, visibleInsetBottom);
        setPadding(
                basePaddingLeft + left,
                basePaddingTop,
                basePaddingRight + right,
                basePaddingBottom + bottom
        );
    }

    private boolean isMatchParent() {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        return layoutParams != null
                && layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT
                && layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private void setBasePadding() {
        setPadding(basePaddingLeft, basePaddingTop, basePaddingRight, basePaddingBottom);
    }

    private void setPadding(int left, int top, int right, int bottom) {
        if (container.getPaddingLeft() == left
                && container.getPaddingTop() == top
                && container.getPaddingRight() == right
                && container.getPaddingBottom() == bottom) {
            return;
        }
        container.setPadding(left, top, right, bottom);
    }

    private int dpToPx(View view, int dp) {
        float density = view.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the result rounds: 96 dp at density 1.33 is 127.68, plus
        // 0.5 gives 128.
        return (int) (dp * density + 0.5F);
    }
}
