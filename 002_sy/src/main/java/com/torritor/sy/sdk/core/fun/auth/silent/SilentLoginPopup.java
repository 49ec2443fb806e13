/*
 * Shows a short tip strip at the top of an activity that closes itself after two seconds and never
 * takes focus. The constructor inflates the tip layout with the plugin's inflater, falling back to
 * the default one, and anchors the popup to the activity's content view. Callers chain setContent
 * to fill the text and then show, which places the strip and schedules its dismissal.
 */
package com.torritor.sy.sdk.core.fun.auth.silent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torritor.sy.sdk.core.R;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;
import com.plugin.sy.base.res.PluginEntry;

/**
 * 自动登录弹窗
 */
public class SilentLoginPopup extends PopupWindow {
    /**
     * Shared by every instance and kept after the first non-null lookup, so the first activity
     * that yields a plugin context decides the context used to inflate all later popups.
     */
    private static Context mPluginContext = null;
    private final TextView textView;
    private final View activityContentView;

    /**
     * 获取插件化的布局解析器
     */
    private static LayoutInflater getPluginLayoutInflater(Context context) {
        LayoutInflater layoutInflater = PluginEntry.getPluginLayoutInflater(context);
        //为空时使用默认的布局解析器
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(context);
        }
        return layoutInflater;
    }

    public SilentLoginPopup(Activity activity) {
        // The inflated tip layout becomes the content view, spanning the full width with its
        // height wrapping the text.
        super(getPluginLayoutInflater(getPluginContext(activity)).inflate(R.layout.sy_popup_silent_tip, null, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activityContentView = activity.findViewById(android.R.id.content);
        textView = getContentView().findViewById(R.id.sy_txt_silent_login_tip);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable, so key and touch focus stay with the activity's window while the tip is
        // visible.
        setFocusable(false);
    }

    private static Context getPluginContext(Context context) {
        if (mPluginContext == null) {
            mPluginContext = PluginEntry.getPluginContext(context);
        }
        return mPluginContext;
    }

    public SilentLoginPopup setContent(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public SilentLoginPopup show() {
        // Centered horizontally and 10dp down from the top of the content view.
        showAtLocation(activityContentView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, (int) SyGlobalUtils.syUtil().dp2px(10));
        // Dismisses itself 2000 ms after showing, so callers never need to close it.
        SyHandler.get().postDelayed(SilentLoginPopup.this::dismiss, 2000);
        return this;
    }
}
