/*
 * Single callback that reports the box one-key login choice as a boolean.
 */
package com.torritor.sy.sdk.core.fun.box.listener;

/**
 * 盒子一键登录选择结果：true 已通过盒子或微信授权，false 使用其它登录方式
 */
public interface BoxOneKeyCheckResultListener {

    void useWxLogin(boolean useBoxOrWx);
}
