package com.sy.core.lib.listener;

/**
 * Registration outcome delivered as two strings: data and description.
 */
public interface OnSdkRegisterListener {
    void registerResult(String data,String desc);
}
