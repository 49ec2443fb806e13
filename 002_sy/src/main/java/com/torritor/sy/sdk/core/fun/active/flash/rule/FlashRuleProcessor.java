/*
 * An eagerly created singleton. Its static flash type is shared by all callers, and cleanup sets
 * it back to 0.
 */
package com.torritor.sy.sdk.core.fun.active.flash.rule;

/**
 * 闪屏规则处理，mFlashType 为当前闪屏类型（13 时页面不接收已展示 id）
 */
public class FlashRuleProcessor {

    public static int mFlashType = 0;

    private static final FlashRuleProcessor INSTANCE = new FlashRuleProcessor();

    public static FlashRuleProcessor getInstance() {
        return INSTANCE;
    }

    /**
     * 页面销毁时重置闪屏类型
     */
    public void cleanup() {
        mFlashType = 0;
    }
}
