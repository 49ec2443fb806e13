/*
 * Page kinds whose URL SyUrlConfig.get builds from the matching path.
 */
package com.torritor.sy.sdk.core.entity;

/**
 * 网页类型，与 WebUrlSuffix 同名一一对应
 */
public enum URLType {
    LOGIN,
    SILENT_LOGIN,
    PAY,
    VIP_WINDOW,
    CUSTOMER,
    GIFT,
    NEW_GAME,
    PERSONAL,
    FLOAT_BALL_FUN,
    ANTI_ADDICTION,
    BOX_ONE_KEY_LOGIN,
    BOX_AUTHORIZATION_URL,
    PERSONAL_INFORMATION_PROTECTION,
    LOGOUT_URL,
    WELFARE_DRAW,
    ANTI_CHEAT_URL;

    /**
     * Looks up by name, so every constant needs a WebUrlSuffix of the same name, or valueOf throws
     * IllegalArgumentException.
     */
    public WebUrlSuffix suffix() {
        return WebUrlSuffix.valueOf(name());
    }
}
