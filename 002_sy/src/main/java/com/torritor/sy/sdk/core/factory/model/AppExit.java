/*
 * Exit calls for a host activity. exitApp gives nothing back to the caller, while exitAppForResult
 * answers through ExitCallback.result.
 */
package com.torritor.sy.sdk.core.factory.model;

import android.app.Activity;

import com.torritor.sy.sdk.core.factory.ModelFactory;

/**
 * 退出应用
 */
public interface AppExit extends ModelFactory {

    void exitApp(Activity activity);

    /**
     * 退出结果通过 callback 传回
     */
    void exitAppForResult(Activity activity, ExitCallback callback);

    interface ExitCallback {
        /**
         * @param exit 是否确认退出
         */
        void result(boolean exit);
    }
}
