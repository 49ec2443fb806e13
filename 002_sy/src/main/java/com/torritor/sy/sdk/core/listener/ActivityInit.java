/*
 * Contract for starting the SDK from an Activity, with the outcome reported through an
 * InitCallback.
 */
package com.torritor.sy.sdk.core.listener;

import android.app.Activity;

import com.torritor.sy.sdk.core.factory.ModelFactory;
import com.plugin.sy.base.core.model.SyInitConfig;

public interface ActivityInit extends ModelFactory {
    /**
     * Convenience overload that passes a new default SyInitConfig to the three-argument init.
     */
    default void init(Activity activity, InitCallback initCallback) {
        init(activity, new SyInitConfig(), initCallback);
    }

    /**
     * <h2>初始化</h2>
     *
     * 执行初始化的任务，结果通过 initCallback 传回
     *
     * @param syInitConfig 初始化配置
     */
    void init(Activity activity, SyInitConfig syInitConfig, InitCallback initCallback);
}
