package com.torritor.sy.sdk.core.fun;

import com.torritor.sy.sdk.core.fun.active.ActiveEvent;
import com.torritor.sy.sdk.core.fun.auth.LoginEvent;
import com.torritor.sy.sdk.core.fun.box.BoxEvent;
import com.torritor.sy.sdk.core.fun.error.exce.SyErrorEvent;
import com.torritor.sy.sdk.core.fun.inner.ad.InnerAdEvent;
import com.torritor.sy.sdk.core.fun.pay.PayEventCallback;
import com.torritor.sy.sdk.core.fun.red.packets.RedPacketEvent;
import com.torritor.sy.sdk.core.fun.report.ReportEvent;
import com.torritor.sy.sdk.core.fun.splash.SplashEvent;

/**
 * 全部事件的聚合。调用按方法所属的子接口分发到注册的实现，未注册时返回默认值。
 */
public interface SyEvent extends SplashEvent, PayEventCallback, SuitAgeRemindEvent, InnerAdEvent,
        RedPacketEvent, SyErrorEvent, LoginEvent, BoxEvent, ReportEvent, ActiveEvent {
}
