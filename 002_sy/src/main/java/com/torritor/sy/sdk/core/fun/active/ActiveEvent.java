/*
 * Callbacks for operations activities on the aggregated event. They cover the corporate WeChat
 * activity, a per-role pay-activity check, voucher and anti-cheat page content, the splash tabs a
 * page has shown, exit-retention activity tracking, and a float-ball refresh request.
 */
package com.torritor.sy.sdk.core.fun.active;

import android.app.Activity;

import com.torritor.sy.sdk.core.fun.SyEventCallback;
import com.plugin.sy.base.core.model.RoleMessage;

import java.util.List;

/**
 * 运营活动事件：企微活动、闪屏、风控与阻断页内容、退出挽留、悬浮球状态
 */
public interface ActiveEvent extends SyEventCallback {

    void showCorpWechat();

    void checkPayActiveConfig(RoleMessage roleMessage);

    String getVoucherContent();

    String getAntiCheatContent();

    List<String> getShowFlashIds();

    List<String> getYY527NewShowFlashIds();

    void setAlreadyShowFlashId(String tabName);

    void exitEventRecordActivity(Activity activity);

    void exitEventRemoveActivity(Activity activity);

    void notifyFloatStatusCheck();
}
