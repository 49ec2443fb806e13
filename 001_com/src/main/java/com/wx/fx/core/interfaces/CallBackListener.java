/*
 * Result callback: onSuccess carries an untyped result object, onFailure an integer code with a
 * message.
 */
package com.wx.fx.core.interfaces;

/**
 * 结果回调
 */
public interface CallBackListener {
    void onSuccess(Object obj);

    void onFailure(int code, String msg);
}
