/*
 * Receives the OAID string produced by a lookup such as syncOAID.
 */
package com.torritor.sy.sdk.core.listener;

public interface RequestOAIDCallback {
    void invoke(String oaid);
}
