/*
 * Smaller ad listener that adds only reload and a failure call taking just the Error kind.
 */
package com.torritor.fx.sdk.core.listener;

public interface OnInnerAdPlayOnReloadListener extends OnInnerAdPlayFinishListener {

    void reload(PreloadCallback preloadCallback);

    enum Error {
        NOT_LOGIN, NOT_NETWORK, AD_NOT_READY, INNER_AD_ERROR
    }

    void onFailure(Error error);
}
