package com.torritor.fx.sdk.core.entity;

/**
 * 初始化配置
 */
public class FxInitConfig {
}
