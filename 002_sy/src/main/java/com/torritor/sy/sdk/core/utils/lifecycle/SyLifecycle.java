/*
 * Runtime retention is what lets Lifecycle find the annotation by reflection; the value picks the
 * SyLifeType on which that method runs.
 */
package com.torritor.sy.sdk.core.utils.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method, taking no argument or one Activity, to be called on the given callback.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SyLifecycle {
    SyLifeType value();
}
