package com.torritor.sy.sdk.hotfix.stub;

/**
 * Empty subclass with all behaviour from HotfixStubService. Only its class name differs.
 */
public class HotfixStubService$Foreground01 extends HotfixStubService {
}
