/*
 * A checked SDK exception that carries either a message or a cause.
 */
package com.torritor.sy.sdk.core.exception;

public class SyException extends Exception {
    public SyException(String message) {
        super(message);
    }

    public SyException(Throwable cause) {
        super(cause);
    }
}
