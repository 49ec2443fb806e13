package com.torritor.sy.sdk.core.fun.red.packets;

import com.torritor.sy.sdk.core.fun.SyEventCallback;
import com.plugin.sy.base.core.model.RoleMessage;

/**
 * 红包事件
 */
public interface RedPacketEvent extends SyEventCallback {

    /**
     * 检查事件是否达到触发条件，并触发
     *
     * @param roleMessage 角色信息
     */
    void checkRedPacketRule(RoleMessage roleMessage);

    /**
     * 上报事件
     *
     * @param roleMessage 角色信息
     */
    void report(RoleMessage roleMessage);
}
