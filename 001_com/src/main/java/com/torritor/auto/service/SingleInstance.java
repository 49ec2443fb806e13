/*
 * CLASS retention keeps the annotation in the class file but not at runtime, so getAnnotation
 * cannot see it. All four strings are required, since none has a default.
 */
package com.torritor.auto.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the single implementation that the holder class {@code packageName.name} returns as
 * {@code implPackageName.implSimpleName}. The holder is written by hand; no processor runs.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface SingleInstance {
    String name();

    String packageName();

    String implPackageName();

    String implSimpleName();
}
