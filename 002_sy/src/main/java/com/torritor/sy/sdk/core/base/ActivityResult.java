/*
 * Pairs a result code with the Serializable type of its result data.
 */
package com.torritor.sy.sdk.core.base;

import java.io.Serializable;

/**
 * 页面返回的结果：结果码及随结果返回的数据类型
 */
public interface ActivityResult<T extends Serializable> {
    int getResultCode();

    Class<T> getResultClass();
}
