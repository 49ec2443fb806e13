package com.torritor.sy.sdk.core.plugin.cps;

import com.torritor.sy.sdk.core.plugin.CpsFactory;

/**
 * CPS 插件的基类，由插件继承
 */
public abstract class AbstractCpsFactory implements CpsFactory {

    /**
     * 渠道上报检测结果
     */
    public interface ReportListener {
    }
}
