/*
 * One-method callback that code invokes to report that the user has logged out.
 */
package com.wx.fx.core.interfaces;

/**
 * 用户登出
 */
public interface LogoutCallback {
    void logout();
}
