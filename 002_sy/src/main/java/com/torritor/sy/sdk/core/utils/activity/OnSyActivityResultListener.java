/*
 * Callback shape matching an activity result's code and Intent, without the request code.
 */
package com.torritor.sy.sdk.core.utils.activity;

import android.content.Intent;

/**
 * Receives the result of an activity started through ActUtil.
 */
public interface OnSyActivityResultListener {
    void forResult(int resultCode, Intent data);
}
