/*
 * Unchecked; the proxy only hands it to the listener and never throws it.
 */
package com.torritor.auto.service;

/**
 * Thrown to a ProxyBuilder.ThrowListener when a proxied call has no registered implementation.
 */
public class AutoException extends RuntimeException {
    public AutoException(String message) {
        super(message);
    }
}
