package com.torritor.sy.sdk.core.web.common.entity;

/**
 * Web事件类型，名称与服务端下发的 Feature.event 一致
 */
public enum WebEventType {
    /**
     * 游戏启动（同意协议后）
     */
    APP_START
}
