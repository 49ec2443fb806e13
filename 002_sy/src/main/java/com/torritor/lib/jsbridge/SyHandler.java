/*
 * Runtime-retained method annotation naming the handler a page reaches through the bridge.
 */
package com.torritor.lib.jsbridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method of a registered {@link com.torritor.lib.jsbridge.register.WebBridgeObserver}
 * as a handler the page can call by {@link #value()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SyHandler {
    /**
     * The name the page calls; runtime retention lets reflection read it.
     */
    String value();
}
