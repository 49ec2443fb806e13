/*
 * Logout callback with no arguments; it only signals that logout has happened.
 */
package com.sy.core.lib.listener;

public interface OnSdkLogoutListener {
    void onLogoutResult();
}
