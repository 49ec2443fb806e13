/*
 * Builds a rounded text bubble and adds it to the window manager beside the float ball.
 * showAirBubbles adds or moves it, while updateLocation only moves a bubble already shown. A click
 * on the bubble marks it clicked, removes it, and forwards the click with the float view as the
 * source.
 */
package com.torritor.sy.sdk.core.fun.floatball.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.fun.floatball.view.ActionFloatView;

/**
 * 悬浮球旁的气泡提示，单独的 TYPE_APPLICATION 窗口，坐标与悬浮球相同（屏幕中心为原点）。
 * 点击后本次不再显示；dismiss 后不再显示；innerDismiss 只是暂时收起。
 */
public class AirBubblesConfig {

    private final TextView bubbleView;
    private final ActionFloatView floatView;
    private View.OnClickListener onClickListener;
    /**
     * Either flag blocks every later show for this instance; innerDismiss sets neither of them.
     */
    private boolean isClicked = false;
    private boolean isClosed = false;

    public AirBubblesConfig(Context context, ActionFloatView floatView) {
        this.floatView = floatView;
        bubbleView = new TextView(context);
        bubbleView.setText("点我领福利");
        bubbleView.setTextColor(Color.WHITE);
        bubbleView.setPadding(24, 12, 24, 12);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC333333);
        background.setCornerRadius(24);
        bubbleView.setBackground(background);
        bubbleView.setOnClickListener(v -> {
            clickFloat();
            ((WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(bubbleView);
            if (onClickListener != null) {
                onClickListener.onClick(floatView);
            }
        });
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void showAirBubbles(WindowManager windowManager, int x, int y) {
        // Shows only if the bubble was not clicked or closed, a click handler is set, and the
        // float ball is attached to a window.
        if (isClicked || isClosed || onClickListener == null || floatView.getParent() == null) {
            return;
        }
        WindowManager.LayoutParams params = makeParams(x, y);
        // Adding a view that is already attached would fail, so an attached bubble is only laid
        // out again.
        if (isShow()) {
            windowManager.updateViewLayout(bubbleView, params);
        } else {
            windowManager.addView(bubbleView, params);
        }
    }

    public void updateLocation(Activity activity, int x, int y) {
        if (isShow()) {
            activity.getWindowManager().updateViewLayout(bubbleView, makeParams(x, y));
        }
    }

    private WindowManager.LayoutParams makeParams(int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 气泡放在悬浮球朝向屏幕内的一侧
        int offset = (int) SyGlobalUtils.syUtil().dimensionByName("sy_float_ball_size_new", SyGlobalUtils.syUtil().dp2px(66));
        // With center gravity, positive x lies right of centre, so the bubble moves toward the
        // middle. With an offset of 198, x 400 gives 202, x -400 gives -202, and x 0 gives 198.
        params.x = x > 0 ? x - offset : x + offset;
        params.y = y;
        return params;
    }

    public boolean isShow() {
        return bubbleView.getParent() != null;
    }

    public void clickFloat() {
        isClicked = true;
    }

    public void innerDismiss(WindowManager windowManager) {
        // Does nothing when not shown. Because isClosed stays false, the bubble may be shown again
        // later.
        if (isShow()) {
            windowManager.removeViewImmediate(bubbleView);
        }
    }

    public void dismiss(WindowManager windowManager) {
        isClosed = true;
        innerDismiss(windowManager);
    }
}
