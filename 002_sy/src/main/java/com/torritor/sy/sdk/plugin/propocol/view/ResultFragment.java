/*
 * Built on the platform android.app.Fragment. The caller first sets a request code and listener,
 * then starts an activity for result through this fragment. onActivityResult hands back only the
 * result whose request code matches.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Fragment;
import android.content.Intent;

/**
 * 无界面的Fragment，代替宿主Activity接收 startActivityForResult 的结果
 */
public class ResultFragment extends Fragment {

    public interface OnResultListener {
        void onResult(int resultCode, Intent data);
    }

    private int requestCode;
    private OnResultListener resultListener;

    public ResultFragment setResultListener(int requestCode, OnResultListener resultListener) {
        this.requestCode = requestCode;
        this.resultListener = resultListener;
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code, or arriving before a listener is set, are dropped.
        // requestCode is 0 until setResultListener runs.
        if (requestCode == this.requestCode && resultListener != null) {
            resultListener.onResult(resultCode, data);
        }
    }
}
