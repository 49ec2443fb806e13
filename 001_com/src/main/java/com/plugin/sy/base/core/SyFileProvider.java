/*
 * Subclasses the support-library FileProvider with no added behavior.
 */
package com.plugin.sy.base.core;

import android.support.v4.content.FileProvider;

public class SyFileProvider extends FileProvider {
    public SyFileProvider() {
        super();
    }
}
