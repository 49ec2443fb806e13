/*
 * Records which splash tabs a page reports as shown and returns them on request, and refreshes the
 * float ball when asked. The other activity callbacks only log, or return null or an empty list.
 * Callers must therefore treat null content as absent.
 */
package com.torritor.sy.sdk.core.fun.active;

import android.app.Activity;
import android.util.Log;

import com.torritor.sy.sdk.core.fun.floatball.view.ActionFloatView;
import com.plugin.sy.base.core.model.RoleMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 运营活动：记下页面已展示的闪屏 tab 并在下次打开页面时交回；SDK 页面关闭时刷新悬浮球图标与红点。
 * 企微活动、支付活动配置、风控证据与阻断页内容、527 新闪屏 id 在本包内没有数据来源：不展示、返回空。
 */
public class ActiveModule implements ActiveEvent {
    private static final String TAG = "sy-active";

    /**
     * Page callbacks write to this list and page opens read it, possibly on different threads. The
     * copy-on-write list allows that without locking and keeps the order of first report.
     */
    private final CopyOnWriteArrayList<String> showFlashIds = new CopyOnWriteArrayList<>();

    @Override
    public void showCorpWechat() {
        Log.w(TAG, "showCorpWechat: 没有企微活动配置");
    }

    @Override
    public void checkPayActiveConfig(RoleMessage roleMessage) {
        Log.d(TAG, "checkPayActiveConfig: 没有支付活动配置");
    }

    @Override
    public String getVoucherContent() {
        return null;
    }

    @Override
    public String getAntiCheatContent() {
        return null;
    }

    @Override
    public List<String> getShowFlashIds() {
        // Returns a snapshot copy, so a caller that changes the list does not change the recorded
        // ids.
        return new ArrayList<>(showFlashIds);
    }

    @Override
    public List<String> getYY527NewShowFlashIds() {
        return Collections.emptyList();
    }

    /**
     * 页面通知某个 tab 的闪屏已展示，每个 tab 只记一次
     */
    @Override
    public void setAlreadyShowFlashId(String tabName) {
        showFlashIds.addIfAbsent(tabName);
    }

    /**
     * 退出挽留在本包内没有页面，不记录
     */
    @Override
    public void exitEventRecordActivity(Activity activity) {
    }

    @Override
    public void exitEventRemoveActivity(Activity activity) {
    }

    @Override
    public void notifyFloatStatusCheck() {
        // The float view is a singleton that may not exist yet; when it is null there is nothing
        // to refresh.
        ActionFloatView floatView = ActionFloatView.Single.INSTANCE.getFloatView();
        if (floatView != null) {
            floatView.notifyCheckFloatIcon();
        }
    }
}
