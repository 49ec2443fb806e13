/*
 * On every global layout of the content view's first child, sets that child's height to end at the
 * soft keyboard's top when the visible frame shows a keyboard, and back to MATCH_PARENT otherwise.
 * The layout listener is the only holder of the instance.
 */
package com.torritor.sy.sdk.core.web;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * 全屏窗口下adjustResize不生效的修正：软键盘弹出时内容视图缩到键盘上方，收起后恢复铺满
 */
public class AndroidBug5497Workaround {

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private final View content;
    private final View childOfContent;
    /**
     * Starts at MATCH_PARENT, so layouts before any keyboard appears change nothing.
     */
    private int heightPrevious = ViewGroup.LayoutParams.MATCH_PARENT;

    private AndroidBug5497Workaround(Activity activity) {
        content = activity.findViewById(android.R.id.content);
        childOfContent = content instanceof ViewGroup ? ((ViewGroup) content).getChildAt(0) : null;
        if (childOfContent != null) {
            childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect visible = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(visible);
        int rootHeight = childOfContent.getRootView().getHeight();
        int[] contentOnScreen = new int[2];
        content.getLocationOnScreen(contentOnScreen);
        // 被遮挡超过四分之一屏视为软键盘弹出
        int height = rootHeight - visible.bottom > rootHeight / 4
                ? visible.bottom - contentOnScreen[1]
                : ViewGroup.LayoutParams.MATCH_PARENT;
        // Example: root 2000 px, visible bottom 1200, content top 0. The 800 hidden pixels exceed
        // 500, so the height becomes 1200; with only 100 hidden it is MATCH_PARENT. requestLayout
        // runs only on a change, which avoids an endless layout loop.
        if (height != heightPrevious) {
            childOfContent.getLayoutParams().height = height;
            childOfContent.requestLayout();
            heightPrevious = height;
        }
    }
}
