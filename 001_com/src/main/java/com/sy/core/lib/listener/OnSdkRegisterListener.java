package com.sy.core.lib.listener;

/**
 * Registration outcome delivered as two strings: user name and password.
 */
public interface OnSdkRegisterListener {
    void registerResult(String username,String password);
}
