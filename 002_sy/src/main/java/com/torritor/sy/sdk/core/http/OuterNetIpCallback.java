/*
 * Receives the outer network IP once a lookup finishes.
 */
package com.torritor.sy.sdk.core.http;

/**
 * 外网ip获取结果
 */
public interface OuterNetIpCallback {
    void gatherIp(String ip);
}
