/*
 * Retained at runtime so Verify can read it by reflection. value is a double, so the error text
 * prints a bound of 1 as 1.0.
 */
package com.torritor.android.lib.util.verify;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The field's number must be at least value(); a null field passes (pair with NotNull).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Min {
    double value();
}
