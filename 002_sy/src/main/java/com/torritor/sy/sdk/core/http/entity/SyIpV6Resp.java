/*
 * Response bean with no setters or constructor, so its IP and certificate fields are filled only
 * when the response is parsed.
 */
package com.torritor.sy.sdk.core.http.entity;

/**
 * 外网ip及 oaid 证书
 */
public class SyIpV6Resp {
    private String ip;
    private String oaid_cert;

    public String getIp() {
        return ip;
    }

    public String getOaidCert() {
        return oaid_cert;
    }
}
