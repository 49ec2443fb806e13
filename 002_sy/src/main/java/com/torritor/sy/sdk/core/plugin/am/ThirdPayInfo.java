package com.torritor.sy.sdk.core.plugin.am;

/**
 * 应用市场三方支付参数，由插件定义内容
 */
public class ThirdPayInfo {
}
