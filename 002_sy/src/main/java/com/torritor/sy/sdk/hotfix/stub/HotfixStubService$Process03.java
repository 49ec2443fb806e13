package com.torritor.sy.sdk.hotfix.stub;

/**
 * Empty subclass of HotfixStubService. It adds no behaviour, only a separate class name.
 */
public class HotfixStubService$Process03 extends HotfixStubService {
}
