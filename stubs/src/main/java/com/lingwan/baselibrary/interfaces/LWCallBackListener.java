// Stand-in for the Lingwan SDK's result callback (com.lingwan baselibrary), which cannot be had.
package com.lingwan.baselibrary.interfaces;

public interface LWCallBackListener {
    void onSuccess(Object obj);

    void onFailure(int code, String msg);
}
