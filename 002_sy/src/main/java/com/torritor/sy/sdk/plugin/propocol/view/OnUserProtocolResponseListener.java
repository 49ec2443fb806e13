/*
 * Two-outcome callback, agree or unAgree, with no data passed either way.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

/**
 * 用户协议的选择结果
 */
public interface OnUserProtocolResponseListener {
    void agree();

    void unAgree();
}
