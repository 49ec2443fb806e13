/*
 * Callbacks for the age-rating reminder: one closes it, one shows it again.
 */
package com.torritor.sy.sdk.core.fun;

/**
 * 适龄提示事件
 */
public interface SuitAgeRemindEvent extends SyEventCallback {

    void closeSuitAge();

    void showSuitAgeAgain();
}
