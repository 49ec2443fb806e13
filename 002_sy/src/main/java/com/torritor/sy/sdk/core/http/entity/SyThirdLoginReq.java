/*
 * Third-party login request body assembled through setters that each return this, so a caller
 * builds it in one chained expression.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 三方登录请求
 */
public class SyThirdLoginReq {
    private String uniqueId;
    /**
     * Primitive, so an sdkId that is never set is 0 rather than absent.
     */
    private int sdkId;
    /**
     * Also primitive: an unset time stays 0, while the String fields stay null.
     */
    private long time;
    private String appKey;
    private String sign;
    private String channel;
    private String thirdAppId;
    private String extraData;

    public SyThirdLoginReq setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    public SyThirdLoginReq setSdkId(int sdkId) {
        this.sdkId = sdkId;
        return this;
    }

    public SyThirdLoginReq setTime(long time) {
        this.time = time;
        return this;
    }

    public SyThirdLoginReq setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public SyThirdLoginReq setSign(String sign) {
        this.sign = sign;
        return this;
    }

    public SyThirdLoginReq setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public SyThirdLoginReq setThirdAppId(String thirdAppId) {
        this.thirdAppId = thirdAppId;
        return this;
    }

    public SyThirdLoginReq setExtraData(String extraData) {
        this.extraData = extraData;
        return this;
    }
}
