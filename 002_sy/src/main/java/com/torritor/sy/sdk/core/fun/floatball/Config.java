/*
 * Float-ball icon settings. check delivers them to a result on the UI thread, together with a
 * click listener that first dismisses the bubble of the current float view. setFloatView must be
 * called before a click for that dismissal to happen.
 */
package com.torritor.sy.sdk.core.fun.floatball;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.torritor.sy.sdk.core.fun.floatball.view.ActionFloatView;
import com.torritor.sy.sdk.core.utils.sync.SyHandler;

/**
 * 悬浮球图标配置：图标地址（为空用默认图标）、红点、点击事件
 */
public class Config {

    private final String iconUrl;
    private final boolean redPoint;
    private final View.OnClickListener clickListener;
    private ActionFloatView floatView;

    public Config(String iconUrl, boolean redPoint, View.OnClickListener clickListener) {
        this.iconUrl = iconUrl;
        this.redPoint = redPoint;
        this.clickListener = clickListener;
    }

    public void setFloatView(ActionFloatView floatView) {
        this.floatView = floatView;
    }

    /**
     * 在 UI 线程回调图标结果；点击时先收起气泡
     */
    public void check(Context context, ActionFloatView.ConfigCheckResult result) {
        // floatView is read at click time, not when check runs, so setting it afterwards still
        // takes effect.
        View.OnClickListener listener = v -> {
            if (floatView != null) {
                floatView.dismissAirBubblesForClick();
            }
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        };
        // The first argument says whether a custom icon exists: an empty or null iconUrl gives
        // false.
        SyHandler.getUi().post(() -> result.iconMake(!TextUtils.isEmpty(iconUrl), iconUrl, redPoint, listener));
    }
}
