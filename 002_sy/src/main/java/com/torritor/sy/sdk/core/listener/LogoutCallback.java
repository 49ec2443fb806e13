/*
 * Argument-free notification that a logout has happened.
 */
package com.torritor.sy.sdk.core.listener;

public interface LogoutCallback {
    void logout();
}
