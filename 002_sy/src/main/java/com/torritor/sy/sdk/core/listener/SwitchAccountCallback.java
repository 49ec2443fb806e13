/*
 * Argument-free notification that the user has switched accounts.
 */
package com.torritor.sy.sdk.core.listener;

public interface SwitchAccountCallback {
    void switchAccount();
}
