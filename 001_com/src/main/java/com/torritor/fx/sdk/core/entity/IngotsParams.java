package com.torritor.fx.sdk.core.entity;

/**
 * 消耗元宝校验参数
 */
public class IngotsParams {
}
