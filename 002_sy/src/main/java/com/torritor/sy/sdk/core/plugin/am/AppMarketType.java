/*
 * Maps the numeric sdkStatus to a platform and back to a page URL parameter.
 */
package com.torritor.sy.sdk.core.plugin.am;

/**
 * 渠道平台，按 sdkStatus 区分：1 自家平台，其它为三方
 */
public enum AppMarketType {
    SY(1),
    THIRD(0);

    private final int sdkStatus;

    AppMarketType(int sdkStatus) {
        this.sdkStatus = sdkStatus;
    }

    public static AppMarketType select(int sdkStatus) {
        // Any value other than 1, such as 0 or 2, gives THIRD, whose getUrlParam always yields
        // sdkStatus=0.
        return sdkStatus == SY.sdkStatus ? SY : THIRD;
    }

    /**
     * 页面地址的后缀参数
     */
    public String getUrlParam() {
        return "sdkStatus=" + sdkStatus;
    }
}
