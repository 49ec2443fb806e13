package com.torritor.sy.sdk.core.platform;

public final class R {

    private R() {
    }
}
