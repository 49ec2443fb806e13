/*
 * A finish listener plus reload and a failure callback that carries only an Error category, with
 * no code or message.
 */
package com.plugin.sy.base.core.fun.ad;

import com.plugin.sy.base.core.fun.PreloadCallback;

public interface OnInnerAdPlayOnReloadListener extends OnInnerAdPlayFinishListener {

    void reload(PreloadCallback preloadCallback);

    enum Error {
        NOT_LOGIN, NOT_NETWORK, AD_NOT_READY, INNER_AD_ERROR
    }

    void onFailure(Error error);
}
