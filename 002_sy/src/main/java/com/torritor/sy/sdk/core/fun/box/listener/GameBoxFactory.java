/*
 * Describes one box app: whether it is installed, its one-key login URI, its name and its package.
 */
package com.torritor.sy.sdk.core.fun.box.listener;

import android.net.Uri;

/**
 * 一个盒子应用
 */
public interface GameBoxFactory {

    boolean isInstall();

    Uri getOneKeyLoginBoxUrl();

    String getBoxName();

    String getBoxPackage();
}
