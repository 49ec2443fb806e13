/*
 * Body of checkThirdSDK, holding the SHA-256 signature string the server checks.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * SDK配置请求
 */
public class SdkConfigReq {
    private String signSha256;

    public void setSignSha256(String signSha256) {
        this.signSha256 = signSha256;
    }
}
