/*
 * Immutable holder of the unique id a channel login yields, set once in the constructor.
 */
package com.torritor.sy.sdk.core.plugin.am;

/**
 * 渠道登录信息
 */
public class AmLoginInfo {

    private final String thirdLoginUniqueId;

    public AmLoginInfo(String thirdLoginUniqueId) {
        this.thirdLoginUniqueId = thirdLoginUniqueId;
    }

    public String getThirdLoginUniqueId() {
        return thirdLoginUniqueId;
    }
}
