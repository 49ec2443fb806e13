/*
 * Maps the server's integer login type to a box login mode.
 */
package com.torritor.sy.sdk.core.fun.auth;

/**
 * 盒子一键登录方式，value 为服务端 loginType
 */
public enum LoginType {
    BT_BOX(2),
    WX_BOX(3),
    WECHAT_LOGIN(5);

    private final int value;

    LoginType(int value) {
        this.value = value;
    }

    /**
     * Searches the constants in order. For example, select(3) returns WX_BOX, while null or an
     * unlisted value such as 4 returns null.
     */
    public static LoginType select(Integer value) {
        for (LoginType type : values()) {
            if (value != null && type.value == value) {
                return type;
            }
        }
        return null;
    }
}
