/*
 * Three separate events: agree, switch to the refusal tip, and final disagree.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

/**
 * 协议页面的Fragment通知宿主Activity用户的选择
 */
public interface OnActivityEventCallback {
    void agreeProtocol();

    /**
     * 拒绝后显示拒绝提示
     */
    void replaceToTip();

    void disagreeProtocol();
}
