/*
 * Holds one process-wide SyPlatformConfig. It is created lazily by reflectively calling a static
 * getInstance() on a fixed implementation class, unless install() has already placed one.
 */
package com.torritor.sy.sdk.core.platform;

import java.lang.reflect.Method;

/**
 * Loads exactly one platform configuration from a fixed class name.
 */
public final class SyPlatformConfigProvider {

    private static final String IMPLEMENTATION_CLASS = "com.torritor.sy.sdk.platform.CurrentSyPlatformConfig";

    private static volatile SyPlatformConfig instance;

    private SyPlatformConfigProvider() {}

    /**
     * Double-checked locking: once the instance is set, the volatile read returns it without
     * locking; otherwise the class lock ensures create runs at most once at a time.
     */
    public static SyPlatformConfig current() {
        SyPlatformConfig current = instance;
        if (current != null) {
            return current;
        }
        synchronized (SyPlatformConfigProvider.class) {
            if (instance == null) {
                instance = create(IMPLEMENTATION_CLASS);
            }
            return instance;
        }
    }

    /**
     * Installs a configuration supplied by code.
     */
    public static void install(SyPlatformConfig value) {
        // Replaces any instance already loaded; later current() calls return this value.
        if (value == null) {
            throw new IllegalArgumentException("platformConfig == null");
        }
        synchronized (SyPlatformConfigProvider.class) {
            instance = value;
        }
    }

    /**
     * Any reflective, cast or linkage failure becomes an IllegalStateException, so a missing or
     * wrong implementation fails the current() call and leaves instance null, and the next call
     * tries again.
     */
    private static SyPlatformConfig create(String className) {
        try {
            Class<?> providerClass = Class.forName(className);
            Method factory = providerClass.getMethod("getInstance");
            return SyPlatformConfig.class.cast(factory.invoke(null));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Required platform config was not found: " + className, e);
        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
            throw new IllegalStateException("No valid SyPlatformConfig implementation found: " + className, e);
        }
    }
}
