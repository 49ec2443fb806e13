/*
 * Keys of the ConfigParams path map; URLType.suffix finds each one by name, so renaming a constant
 * here breaks the matching URLType.
 */
package com.torritor.sy.sdk.core.entity;

/**
 * 网页地址后缀，值见 AbstractSySDKFactory.makeWebUrlMap 与各平台 BuildConfig.DEFAULT_URL_SUFFIX
 */
public enum WebUrlSuffix {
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
    ANTI_CHEAT_URL
}
