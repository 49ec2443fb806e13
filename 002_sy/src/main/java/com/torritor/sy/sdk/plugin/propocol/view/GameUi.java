/*
 * Game-specific UI variants, identified only by their constant names.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

/**
 * 游戏定制界面，名称与 meta-data GAME_NAME_UI 的值一致
 */
public enum GameUi {
    ysmdsl,
    dhcl,
    dhmx,
    ssxcz
}
