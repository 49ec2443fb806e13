/*
 * The screen orientation choice, HORIZONTAL or VERTICAL, with nothing else attached.
 */
package com.torritor.sy.sdk.core.entity;

public enum Orientation {
    HORIZONTAL,
    VERTICAL
}
