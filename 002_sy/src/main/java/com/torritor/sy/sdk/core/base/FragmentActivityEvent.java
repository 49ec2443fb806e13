/*
 * Covers finishing, the fragment stack changes replace, add and remove, and a result code with
 * optional Intent data.
 */
package com.torritor.sy.sdk.core.base;

import android.content.Intent;

/**
 * Fragment 通过宿主 Activity 完成的操作
 */
public interface FragmentActivityEvent {
    void finish();

    void replace(BaseFragment fragment);

    void add(BaseFragment fragment);

    void remove(BaseFragment fragment);

    void setResult(int resultCode);

    void setResult(int resultCode, Intent data);
}
