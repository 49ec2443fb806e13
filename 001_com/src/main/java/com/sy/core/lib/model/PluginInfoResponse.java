/*
 * Plugin info holder: id, url, status, sha256, signature and logCollect, which defaults to 0.
 */
package com.sy.core.lib.model;

public class PluginInfoResponse {
    public int logCollect = 0;
    public String id;
    public String url;
    public String status;
    public String sha256;
    public String signature;
}
