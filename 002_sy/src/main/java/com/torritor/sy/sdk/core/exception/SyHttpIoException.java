/*
 * An IOException subtype, so any catch of IOException also catches it; it can be built from a
 * message, a cause or both.
 */
package com.torritor.sy.sdk.core.exception;

import java.io.IOException;

public class SyHttpIoException extends IOException {
    public SyHttpIoException(String message) {
        super(message);
    }

    public SyHttpIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public SyHttpIoException(Throwable cause) {
        super(cause);
    }
}
