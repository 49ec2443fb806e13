package com.torritor.sy.plugin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torritor.sy.plugin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ptNone";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String FLAVOR_channel = "none";
  public static final String FLAVOR_function = "pt";
  public static final String MAVEN_AAR_VERSION = "4.3.28";
  public static final String SDK_VERSION = "5.6.49";
}
