/*
 * Hook that receives a newly created float view so it can be configured before it is shown.
 */
package com.torritor.sy.sdk.core.fun.floatball.view;

/**
 * 悬浮球创建后、显示前的配置入口
 */
public interface InitActionFloatIntercept {

    void intercept(ActionFloatView actionFloatView);
}
