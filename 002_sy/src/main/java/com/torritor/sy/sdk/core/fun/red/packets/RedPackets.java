/*
 * Implements the red-packet event interface with empty rule-check and report bodies, so both calls
 * have no effect. It holds three rule-type key constants, a static rule-group map shared by all
 * instances, a rule list, and the factory it was built with.
 */
package com.torritor.sy.sdk.core.fun.red.packets;

import com.torritor.sy.sdk.core.factory.UtilFactory;
import com.torritor.sy.sdk.core.http.entity.RPRule;
import com.plugin.sy.base.core.model.RoleMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class RedPackets implements RedPacketEvent {
    public static final int RULE_LEVEL_KEY = 1;
    public static final int RULE_RECHARGE_KEY = 2;
    public static final int RULE_BATTLE_POWER_KEY = 3;
    public static final String TAG = "sy-red-packet";
    /**
     * 缓存规则分组
     */
    private static final Map<Integer, RuleGroup> ruleTypeMap = new HashMap<>();

    private List<RPRule> ruleList;
    private final UtilFactory utilFactory;

    public RedPackets(UtilFactory utilFactory) {
        this.utilFactory = utilFactory;
    }

    @Override
    public void checkRedPacketRule(RoleMessage roleMessage) {

    }

    @Override
    public void report(RoleMessage roleMessage) {

    }
}
