/*
 * Builds the on-disk layout for the plugin under the app's internal files directory. There is a
 * live plugin folder, plus a .staging subfolder inside it that mirrors the same dex, res, libs and
 * config entries. Every path is rebuilt from the Context on each call, and nothing here creates or
 * checks the files.
 */
package com.sy.core.lib;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 插件目录管理
 *
 */
public class SdkPluginPath {
  
  
  public static String Plugin_APK_NAME = "pluginSySDK.dat";


  /**
   * The returned string ends with a separator, so callers that append a file name directly, as
   * getApkPluginPathFile and getApkPluginConfig do, get a path inside the plugin folder.
   */
  public static String getApkPluginPath(Context context) {
    return context.getFilesDir()
                  .getAbsolutePath()
           + File.separator
           + "plugin"
           + File.separator;
  }


  /**
   * 临时目录
   */
  public static String getApkPluginStagingPath(Context context) {
    // Staging sits nested inside the live folder, so recursively deleting the plugin folder also
    // removes staging.
    return getApkPluginPath(context)
           + ".staging"
           + File.separator;
  }

  /**
   * 临时目录
   */
  public static File getApkPluginStagingDir(Context context) {
    return new File(getApkPluginStagingPath(context));
  }



  public static File getApkPluginPathFile(Context context) {
    return new File(getApkPluginPath(context)+Plugin_APK_NAME);
  }
  /**
   * dexPath
   */
  public static List<File> getApkPluginDexList(Context context) {
    List<File> list = new ArrayList<>();
    // Returns a new list on each call, holding exactly three fixed dex names in order;
    // getApkPluginStagingDexList keeps the same names and order under staging.
    list.add(new File(getApkPluginPath(context), "sdk1.dex"));
    list.add(new File(getApkPluginPath(context), "sdk2.dex"));
    list.add(new File(getApkPluginPath(context), "sdk3.dex"));
    return list;
  }

  /**
   * dexPath
   */
  public static List<File> getApkPluginStagingDexList(Context context) {
    String path = getApkPluginStagingPath(context);
    List<File> list = new ArrayList<>();
    list.add(new File(path, "sdk1.dex"));
    list.add(new File(path, "sdk2.dex"));
    list.add(new File(path, "sdk3.dex"));
    return list;
  }

  /**
   * 获取res目录
   */
  public static File getApkPluginRes(Context context) {
    return new File(getApkPluginPath(context),"res");
  }

  public static File getApkPluginStagingRes(Context context) {
    return new File(getApkPluginStagingPath(context),"res");
  }


  public static File getApkPluginConfig(Context context) {
    return new File(getApkPluginPath(context) + "config.properties");
  }

  public static File getApkPluginStagingConfig(Context context) {
    return new File(getApkPluginStagingPath(context) + "config.properties");
  }

  /**
   * 获取libs目录
   */
  public static File getApkPluginConfigLibs(Context context) {
    return new File(getApkPluginPath(context),"libs");
  }

  public static File getApkPluginStagingLibs(Context context) {
    return new File(getApkPluginStagingPath(context),"libs");
  }


  @Deprecated
  public static File armFile(Context context){
    // File drops the leading slash of the child name when joining, so this resolves to
    // plugin/armeabi.
    return new File(getApkPluginPath(context),"/armeabi");
  }

  /**
   * Resolves to the same directory as getApkPluginConfigLibs.
   */
  public static File getApkPluginNativeLibs(Context context) {
    return new File(getApkPluginPath(context),"libs");
  }

}
