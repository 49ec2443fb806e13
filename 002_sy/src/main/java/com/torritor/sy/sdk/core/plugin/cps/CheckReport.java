package com.torritor.sy.sdk.core.plugin.cps;

/**
 * 渠道上报检测
 */
public class CheckReport {

    /**
     * 检测的上报类型，由插件定义取值
     */
    public enum ReportType {
    }
}
