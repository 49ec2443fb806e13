package com.torritor.sy.sdk.hotfix.stub;

/**
 * Empty subclass of HotfixStubService. It adds no behaviour, only a separate class name.
 */
public class HotfixStubService$Main01 extends HotfixStubService {
}
