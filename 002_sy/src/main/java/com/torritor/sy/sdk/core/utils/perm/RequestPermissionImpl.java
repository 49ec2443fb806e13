/*
 * Implements PermissionFactory, which declares no methods, and adds no members.
 */
package com.torritor.sy.sdk.core.utils.perm;

public class RequestPermissionImpl implements PermissionFactory {
}
