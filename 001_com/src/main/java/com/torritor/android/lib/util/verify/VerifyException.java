/*
 * A checked exception, so callers of Verify.verify must catch or declare it. getErrorMsg returns
 * the same text as getMessage.
 */
package com.torritor.android.lib.util.verify;

/**
 * Thrown by Verify for the first field that breaks its annotation.
 */
public class VerifyException extends Exception {
    private final String errorMsg;

    public VerifyException(String errorMsg) {
        super(errorMsg);
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
