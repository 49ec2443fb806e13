package com.torritor.sy.sdk.core.fun.red.packets;

/**
 * 同一类型的红包规则分组
 */
public class RuleGroup {
}
