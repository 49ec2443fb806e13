package com.torritor.sy.sdk.core.utils.perm;

/**
 * Runtime permission requests.
 */
public interface PermissionFactory {
}
