/*
 * Module that delivers SDK info through a callback.
 */
package com.torritor.sy.sdk.core.fun.init;

import com.torritor.sy.sdk.core.factory.ModelFactory;

/**
 * SDK 信息模块
 */
public interface SdkInfoModel extends ModelFactory {

    void getSDkInfo(SdkInfoCallback call);
}
