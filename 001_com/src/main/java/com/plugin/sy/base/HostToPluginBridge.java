/*
 * One-method interface that delivers an untyped message object, so receivers must check its type.
 */
package com.plugin.sy.base;

public interface HostToPluginBridge {
    void pluginMessage(Object data);
}
