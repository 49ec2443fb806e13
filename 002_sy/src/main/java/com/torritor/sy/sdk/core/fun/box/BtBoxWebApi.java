/*
 * Pushes box download progress text to the box web page.
 */
package com.torritor.sy.sdk.core.fun.box;

/**
 * 盒子页面的 JS 方法
 */
public interface BtBoxWebApi {

    void btBoxDownloadProgress(String text);
}
