/*
 * Argument-free hook whose implementation decides how that page is shown.
 */
package com.torritor.sy.sdk.core.listener;

/**
 * 打开游戏内支付页面
 */
public interface OpenGamePayPageListener {
    void openGamePayPage();
}
